/*
 * Opens the viewer screen for a tapped lesson row in the schedule bottom sheet, passing the
 * lesson's path inside a LessonModel as an intent extra.
 */
package com.obratix.lms.app.schoolSchedule_Frag

import android.content.Intent
import android.view.View
import com.obratix.lms.app.Lessons.LessonModel
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.viewer.viewer

internal class DialogLessonClickListener(private val holder: ItemScheduleDialogFragment.ViewHolder, private val lesson: SchoolScheduleModel.Data.Lesson) : View.OnClickListener {

    override fun onClick(v: View?) {
        val newLesson = LessonModel(path = lesson.path)

        val intent = Intent(holder.fragment.context, viewer::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(common.CODE_EXTRA_VIEWR, newLesson)
        // Uses the fragment's context, which must be attached; the !! throws when it is null.
        holder.fragment.context!!.startActivity(intent)
    }
}
