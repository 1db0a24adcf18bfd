package com.obratix.lms.app.adapter

/** The subject page's four tabs. */
typealias Tab_pager_adapter_fragment = TabAdapter
