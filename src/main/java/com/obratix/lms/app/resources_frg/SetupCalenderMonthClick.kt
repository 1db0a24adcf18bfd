/*
 * Works on a ResourcesFragment's calendar, where maxRowCount == 1 marks week mode. Each branch
 * sets row count, in-date style and boundaries together, so the next click sees the other mode.
 */
package com.obratix.lms.app.resources_frg

import android.view.View
import android.widget.TextView
import com.obratix.lms.app.R
import com.obratix.lms.app.calender.model.InDateStyle
import com.obratix.lms.app.calender.ui.CalendarView
import org.threeten.bp.YearMonth

/** Switches the calendar between one week and whole months; the button then names the other mode. */
class SetupCalenderMonthClick(val fragment: ResourcesFragment, val nextMonth: YearMonth) : View.OnClickListener {

    override fun onClick(v: View?) {
        val calendar = fragment.requireView().findViewById<CalendarView>(R.id.exOneCalendar)
        val month = fragment.requireView().findViewById<TextView>(R.id.month)
        // If the calendar reports no first or last visible day, the click does nothing.
        val firstDate = calendar.findFirstVisibleDay()?.date ?: return
        val lastDate = calendar.findLastVisibleDay()?.date ?: return
        // As an example, a week spanning months M and M+1 opens M+1, and minOf caps it at
        // nextMonth.
        if (calendar.maxRowCount == 1) {
            calendar.inDateStyle = InDateStyle.NONE
            calendar.maxRowCount = 6
            calendar.hasBoundaries = true
            month.text = fragment.getString(R.string.week)
            // a week across two months opens the second one
            if (YearMonth.from(firstDate) == YearMonth.from(lastDate)) calendar.scrollToMonth(YearMonth.from(firstDate))
            else calendar.scrollToMonth(minOf(YearMonth.from(firstDate).plusMonths(1), nextMonth))
        } else {
            calendar.inDateStyle = InDateStyle.FIRST_MONTH
            calendar.maxRowCount = 1
            calendar.hasBoundaries = false
            month.text = fragment.getString(R.string.home_month)
            // Week mode opens at the first day that was visible in the month view.
            calendar.scrollToDate(firstDate)
        }
    }
}
