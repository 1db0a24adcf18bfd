package com.obratix.lms.app.calender.model

import org.threeten.bp.YearMonth

/** One page of the calendar: [weekDays] holds its rows (weeks) of seven days. */
data class CalendarMonth(val yearMonth: YearMonth, val weekDays: List<List<CalendarDay>>)
