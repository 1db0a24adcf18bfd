/*
 * Opens the book attached to a schedule entry in the viewer, or shows an error alert when the
 * entry has no book path. A book path counts as present only when it is neither null nor empty.
 */
package com.obratix.lms.app.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import com.obratix.lms.app.Helper.Alert
import com.obratix.lms.app.Lessons.LessonModel
import com.obratix.lms.app.R
import com.obratix.lms.app.schoolSchedule_Frag.SchoolScheduleModel
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.viewer.viewer

class ScheduleBookClickListener(
    private val holder: RecyclerAdapter.ScheduleViewHolder,
    private val item: SchoolScheduleModel.Data
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (item.pathBook != null && item.pathBook != "") {
            // After the check above, pathBook is non-null, so model is always built here.
            val model: LessonModel? = item.pathBook?.let {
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
            // The new-task flag allows the launch from a non-Activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(common.CODE_EXTRA_VIEWR, model)
            holder.adapter.context.startActivity(intent)

        }
        else {
            // This branch casts the adapter's context to Activity for the alert, so it throws
            // ClassCastException if the adapter was given any other kind of context.
            Alert.instance.showMessageError(
                holder.adapter.context as Activity, holder.adapter.context.getString(
                    R.string.nobbook
                )
            )
        }
    }

}
