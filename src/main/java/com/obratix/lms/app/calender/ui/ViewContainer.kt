package com.obratix.lms.app.calender.ui

import android.view.View

/** Holds the view of one day cell. */
open class ViewContainer(val view: View)
