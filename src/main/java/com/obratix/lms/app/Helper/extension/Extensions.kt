package com.obratix.lms.app.Helper.extension

import org.threeten.bp.DayOfWeek
import org.threeten.bp.temporal.WeekFields
import java.util.Locale

/** The seven weekdays, starting with the first day of the week in the device's locale. */
fun daysOfWeekFromLocale(): Array<DayOfWeek> {
    val firstDayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek
    val daysOfWeek = DayOfWeek.values()
    return daysOfWeek.sliceArray(firstDayOfWeek.ordinal..daysOfWeek.indices.last) +
            daysOfWeek.sliceArray(0 until firstDayOfWeek.ordinal)
}
