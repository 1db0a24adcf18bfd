package com.obratix.lms.app.Helper

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Locale

class TimeAgo {

    // "yyyy-MM-dd HH:mm:ss" -> how long ago, in the current locale ("3 days ago"; past a week, the date)
    fun covertTimeToText(date: String?): String? {
        // Null or unparsable input returns an empty string instead of throwing.
        return try {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date!!)!!.time
            // Resolution is one minute, so spans under a minute are not reported in seconds.
            DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
        } catch (e: Exception) {
            ""
        }
    }
}
