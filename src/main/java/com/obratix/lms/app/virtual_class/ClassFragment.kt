package com.obratix.lms.app.virtual_class

private const val ARG_TITLE = "title"
private const val ARG_URL = "url"
private const val CODE_PASSWORD_MODE = "PASSWORD_MODE"
