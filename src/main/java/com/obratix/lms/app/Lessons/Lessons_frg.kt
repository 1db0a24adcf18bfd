package com.obratix.lms.app.Lessons

private const val ARG_TITLE = "title"
private const val CATEGORY_ID = "category_id"
private const val ARG_URL = "url"
private const val ARG_OPENBY_ID = "open_by"
private const val ARG_COME_FROM = "comeFrom"
private const val DAY = "day"
var showBottomSheet: Boolean = true
