/*
 * Shows a conversation from itemsData, where each ChatMessageModel becomes an empty row, a loading
 * row or a message bubble. A bubble's side comes from comparing the message's sender with the
 * partner's user_id: a match uses the left bubble layout and anything else the right one. Bound
 * bubbles show the text and date and report taps through the delegate set by setOnClickBubbleChat.
 */
package com.obratix.lms.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.R
import com.obratix.lms.app.inbox.Chat.ChatMessageModel
import com.obratix.lms.app.inbox.Inbox.UserChatModel

import java.util.ArrayList

/** A conversation: the partner's messages ([person]) on the left, the user's own on the right. */
class UserChatConversationAdapter(
    var itemsData: ArrayList<ChatMessageModel>,
    var context: Context,
    var person: UserChatModel
) : RecyclerView.Adapter<UserChatConversationAdapter.ViewHolder>() {
    /**
     * Each of the four row kinds has its own code; left and right are separate so that recycled
     * holders keep their bubble layout.
     */
    private val TYPE_RIGHT = 1
    private val TYPE_LEFT = 3
    private val TYPE_LOADER = 2
    private val TYPE_EPMPY = 0

    /**
     * Must be set before a bubble is tapped, because the click listener calls it with !!.
     */
    var onClick: OnItemClickedDelegate? = null

    interface OnItemClickedDelegate {
        fun onSelectItem(position: Int)
    }

    fun setOnClickBubbleChat(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }

    override fun getItemViewType(position: Int): Int {
        val item = itemsData[position]
        if (item.type == "empty")
            return TYPE_EPMPY
        if (item.type == "loader")
            return TYPE_LOADER
        // Equality of sender and person.user_id decides the side, so any message whose sender is
        // not the partner lands on the right.
        return if (item.sender == person.user_id) TYPE_LEFT else TYPE_RIGHT
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            TYPE_EPMPY -> ViewHolder(inflater.inflate(R.layout.empty_cell, viewGroup, false))
            TYPE_LOADER -> ViewHolder(inflater.inflate(R.layout.loading_cell, viewGroup, false))
            TYPE_LEFT -> BubbleHolder(inflater.inflate(R.layout.cell_chat_bubble_left, viewGroup, false))
            else -> BubbleHolder(inflater.inflate(R.layout.cell_chat_bubble_right, viewGroup, false))
        }
    }

    override fun getItemCount(): Int {
        return itemsData.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Empty and loader rows are plain ViewHolders and skip binding.
        if (viewHolder !is BubbleHolder) return
        val current = itemsData[position]
        viewHolder.itemView.setOnClickListener {
            onClick!!.onSelectItem(position)
        }
        viewHolder.message_txt.text = current.text
        viewHolder.date_txt.text = current.date
    }

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class BubbleHolder(view: View) : ViewHolder(view) {
        var message_txt: TextView = view.findViewById(R.id.message_txt)
        var date_txt: TextView = view.findViewById(R.id.date_txt)
    }
}
