package com.obratix.lms.app.calender.ui

import com.obratix.lms.app.calender.model.CalendarMonth

/** Told the page a [CalendarView] shows after it scrolls. */
typealias MonthScrollListener = (CalendarMonth) -> Unit
