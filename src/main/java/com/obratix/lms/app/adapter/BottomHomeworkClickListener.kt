/*
 * Opens the viewer screen for a homework entry's file when its bottom row is clicked. The path is
 * wrapped in a LessonModel whose other fields are zeros and empty strings, and is passed as an
 * extra.
 */
package com.obratix.lms.app.adapter

import android.content.Intent
import android.view.View
import com.obratix.lms.app.Lessons.LessonModel
import com.obratix.lms.app.schoolSchedule_Frag.SchoolScheduleModel
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.viewer.viewer

class BottomHomeworkClickListener(
    private val holder: RecyclerAdapter.BottomViewHolder,
    private val item: SchoolScheduleModel.Data.Homework
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // When path is null, let is skipped, so model is null and that null is what the viewer
        // receives.
        val model: LessonModel? = item.path?.let {
            LessonModel(
                0,
                0.0,
                "",
                "",
                "",
                "",
                "",
                "",
                it
            )
        }
        val intent =
            Intent(holder.adapter.context, viewer::class.java)
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, and the adapter's context is not known to be one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(common.CODE_EXTRA_VIEWR, model)
        holder.adapter.context.startActivity(intent)
    }

}
