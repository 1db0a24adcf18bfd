/*
 * Lists children from itemsData, mapping each ChildModel's type string to a row kind. "empty" and
 * "loader" get plain placeholder rows, and any other type gets a child row with name, class and a
 * graph button. Taps on a child row go to the delegate set by setOnClickChild: the row body calls
 * onChildSelect and the graph button calls onGraphSelect, both with the row's position. Only child
 * rows are bound; placeholder rows keep their inflated layout.
 */
package com.obratix.lms.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.R
import com.obratix.lms.app.child.ChildModel

import java.util.ArrayList

class ChildBottomSheetAdapter(var itemsData: ArrayList<ChildModel>, var context: Context) :
    RecyclerView.Adapter<ChildBottomSheetAdapter.ViewHolder>() {
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; RecyclerView reuses a holder only for rows with the same code.
     */
    private val TYPE_ITEM = 1
    private val TYPE_LOADER = 2
    private var TYPE_EPMPY = 0

    /**
     * Must be set through setOnClickChild before any child row is tapped, because both listeners
     * call it with !!.
     */
    private var onClick: OnItemClickedDelegate? = null

    interface OnItemClickedDelegate {
        fun onChildSelect(position: Int)
        fun onGraphSelect(index: Int)
    }

    fun setOnClickChild(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }

    /**
     * Matches "empty" and "loader" exactly, and any other type, including a misspelled one,
     * becomes a child row; for example, type "loader" gives 2.
     */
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
        if (viewType == TYPE_EPMPY) {
            return ViewHolder(inflater.inflate(R.layout.empty_cell, viewGroup, false))
        } else if (viewType == TYPE_LOADER) {
            return ViewHolder(inflater.inflate(R.layout.loading_cell, viewGroup, false))
        }
        return ItemHolder(inflater.inflate(R.layout.cell_child_item, viewGroup, false))
    }

    override fun getItemCount(): Int {
        return itemsData.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Placeholder rows have nothing to bind; only child rows get text and listeners.
        if (viewHolder.itemViewType == TYPE_ITEM) {
            val current = itemsData[position]
            val holder = viewHolder as ItemHolder
            holder.name_txt.text = current.fullname
            holder.class_txt.text = current.classR
            // Listeners are set again on every bind, replacing those left from the holder's
            // previous row, and they pass the position this row was bound at.
            holder.container.setOnClickListener {
                onClick!!.onChildSelect(position)
            }
            holder.graph_btn.setOnClickListener {
                onClick!!.onGraphSelect(position)
            }
        }
    }

    /**
     * A base holder used as is for placeholder rows, so onCreateViewHolder can return either kind.
     */
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ItemHolder(view: View) : ViewHolder(view) {
        var name_txt: TextView = view.findViewById(R.id.name_txt)
        var class_txt: TextView = view.findViewById(R.id.class_txt)
        var graph_btn: ImageView = view.findViewById(R.id.graph_btn)
        var container: LinearLayout = view.findViewById(R.id.container)
    }
}
