/*
 * One calendar cell's date; as a data class, two instances with the same date are equal.
 */
package com.obratix.lms.app.calender.model

import org.threeten.bp.LocalDate

data class CalendarDay(val date: LocalDate)
