/*
 * Reports a quiz click on a schedule row to the adapter's delegate with its position; the delegate
 * must be set first.
 */
package com.obratix.lms.app.adapter

import android.view.View

class ScheduleQuizClickListener(
    private val holder: RecyclerAdapter.ScheduleViewHolder,
    private val position: Int
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        holder.adapter.onClick!!.onSelectQuiz(position)
    }
}
