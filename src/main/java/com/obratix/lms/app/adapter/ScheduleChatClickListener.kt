/*
 * Opens the chat screen with the teacher of a schedule entry when the chat control is clicked. The
 * teacher's id and full name are sent as a UserChatModel extra.
 */
package com.obratix.lms.app.adapter

import android.content.Intent
import android.view.View
import com.obratix.lms.app.inbox.Chat.Chatting
import com.obratix.lms.app.inbox.Inbox.UserChatModel
import com.obratix.lms.app.schoolSchedule_Frag.SchoolScheduleModel

class ScheduleChatClickListener(
    private val holder: RecyclerAdapter.ScheduleViewHolder,
    private val item: SchoolScheduleModel.Data
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val intent = Intent(holder.adapter.context, Chatting::class.java)
        // The new-task flag is needed because the adapter's context may not be an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The extra key is a literal string, so the screen that reads it must use the same text.
        intent.putExtra(
            "mSenderPerson", UserChatModel(
                item.teacherId,
                item.fullname
            )
        )
        holder.adapter.context.startActivity(intent)
    }

}
