/*
 * Builds and styles the day cells of the resources calendar and keeps the selection in the owning
 * ResourcesFragment. Tapping a cell makes its date the only selected one, updates the fragment's
 * date label, publishes the date on RxBus as a MessageEvent with code 1, and asks the calendar to
 * redraw. The redraw runs bind for the cells, so their colours follow the new selection.
 */
package com.obratix.lms.app.resources_frg

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obratix.lms.app.Helper.MessageEvent
import com.obratix.lms.app.Helper.RxBus
import com.obratix.lms.app.R
import com.obratix.lms.app.calender.model.CalendarDay
import com.obratix.lms.app.calender.ui.CalendarView
import com.obratix.lms.app.calender.ui.DayBinder
import com.obratix.lms.app.calender.ui.ViewContainer

class SetupCalenderDayBinder(val fragment: ResourcesFragment) : DayBinder<SetupCalenderDayBinder.DayViewContainer> {

    inner class DayViewContainer(view: View) : ViewContainer(view) {
        /**
         * Reassigned on every bind, so a reused container's click reads the day it currently
         * shows.
         */
        lateinit var day: CalendarDay
        val textView: TextView = view.findViewById(R.id.dayText)

        init {
            view.setOnClickListener {
                val date = day.date
                // Clearing before adding keeps at most one selected date.
                fragment.selectedDates.clear()
                fragment.selectedDates.add(date)
                fragment.dayDate = date
                fragment.requireView().findViewById<TextView>(R.id.date).text = date.format(fragment.formattedoUT)
                RxBus.publish(MessageEvent(1, date.format(fragment.format)))
                fragment.requireView().findViewById<CalendarView>(R.id.exOneCalendar).notifyCalendarChanged()
            }
        }
    }

    override fun create(parent: ViewGroup) =
        DayViewContainer(LayoutInflater.from(parent.context).inflate(R.layout.calendar_day, parent, false))

    override fun bind(container: DayViewContainer, day: CalendarDay) {
        container.day = day
        val textView = container.textView
        textView.text = day.date.dayOfMonth.toString()
        // Selection wins over today, so a selected today gets the selected style. The else branch
        // clears the background so that a reused cell loses an earlier highlight.
        when {
            fragment.selectedDates.contains(day.date) -> {
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.white))
                textView.setBackgroundResource(R.drawable.calendar_selected_bg)
            }
            fragment.today == day.date -> {
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.appColor))
                textView.setBackgroundResource(R.drawable.calendar_today_bg)
            }
            else -> {
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.colorPrimaryDark))
                textView.background = null
            }
        }
    }
}
