package com.obratix.lms.app.adapter

/** The main screen's five pages; only the page in front is resumed, so a page's onResume runs when it is opened. */
typealias bottomNavigiationPagerAdapter = TabAdapter
