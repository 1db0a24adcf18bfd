/*
 * Lists inbox conversations from itemsData, where each UserChatModel's type string selects an
 * empty row, a loading row or a conversation row. A conversation row shows the name, an unread
 * count that is hidden at zero, and an avatar loaded by Picasso as a circle on a background
 * colour. Tapping a row calls onSelectUser on the delegate set by setOnClickSchedule. The class is
 * open, and Chat_user_search_adapter reuses it unchanged for search results.
 */
package com.obratix.lms.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.Helper.Utilites
import com.obratix.lms.app.R
import com.obratix.lms.app.inbox.Inbox.UserChatModel
import com.squareup.picasso.Picasso

import java.util.ArrayList

/** The inbox: a row per conversation with its unread count. */
open class User_chat_adapter(var itemsData: ArrayList<UserChatModel>, var context: Context) :
    RecyclerView.Adapter<User_chat_adapter.ViewHolder>() {
    /**
     * Row kind codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private val TYPE_ITEM = 1
    private val TYPE_LOADER = 2
    private val TYPE_EPMPY = 0

    /**
     * Set through setOnClickSchedule before any row is tapped, because the row listener calls it
     * with !!.
     */
    var onClick: OnItemClickedDelegate? = null

    interface OnItemClickedDelegate {
        fun onSelectUser(position: Int)
    }

    fun setOnClickSchedule(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }

    override fun getItemViewType(position: Int): Int {
        val item = itemsData[position]
        var type = TYPE_ITEM
        if (item.type == "empty")
            type = TYPE_EPMPY
        if (item.type == "loader")
            type = TYPE_LOADER
        return type
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        // The empty row takes the list's measured size as its minimum so it fills the list; before
        // the list is measured both sizes are 0 and add nothing.
        if (viewType == TYPE_EPMPY) {
            val view = inflater.inflate(R.layout.empty_cell, viewGroup, false)
            view.minimumWidth = viewGroup.measuredWidth
            view.minimumHeight = viewGroup.measuredHeight
            return ViewHolder(view)
        } else if (viewType == TYPE_LOADER) {
            return ViewHolder(inflater.inflate(R.layout.loading_cell, viewGroup, false))
        } else {
            return ItemHolder(inflater.inflate(R.layout.cell_user_chat_item, viewGroup, false))
        }
    }

    override fun getItemCount(): Int {
        return itemsData.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Only conversation rows carry data to bind.
        if (viewHolder !is ItemHolder) return
        val current = itemsData[position]
        viewHolder.container.setOnClickListener {
            onClick!!.onSelectUser(position)
        }
        viewHolder.name_txt.text = current.fullname
        // The count is always written, and visibility then decides whether it shows: counts 0
        // gives GONE, while counts 3 shows "3".
        viewHolder.counts_txt.text = current.counts.toString()
        viewHolder.counts_txt.visibility = if (current.counts > 0) View.VISIBLE else View.GONE
        // The background colour is applied before the circle crop, and a failed load shows the
        // profile drawable instead.
        Picasso.get().load(current.avatar)
            .error(R.drawable.profile)
            .transform(Utilites.instance.BackgroundColorTransform(ContextCompat.getColor(context, R.color.layer)))
            .transform(Utilites.instance.CircleTransform()).into(viewHolder.avatar_img)
    }

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ItemHolder(view: View) : ViewHolder(view) {
        var container: LinearLayout = view.findViewById(R.id.container)
        var avatar_img: ImageView = view.findViewById(R.id.avatar_img)
        var name_txt: TextView = view.findViewById(R.id.name_txt)
        var counts_txt: TextView = view.findViewById(R.id.counts_txt)
    }
}
