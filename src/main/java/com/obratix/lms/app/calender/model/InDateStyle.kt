package com.obratix.lms.app.calender.model

/** Whether the first row of the calendar shows the days before its first month (FIRST_MONTH) or leaves them out (NONE). */
enum class InDateStyle {
    NONE, FIRST_MONTH
}
