package com.obratix.lms.app.calender.ui

import android.view.ViewGroup
import com.obratix.lms.app.calender.model.CalendarDay

/** Makes the day cells of a [CalendarView] and shows a day in one. */
interface DayBinder<T : ViewContainer> {
    fun create(parent: ViewGroup): T
    fun bind(container: T, day: CalendarDay)
}
