/*
 * Shows a list of SchedulModel entries as one of three row kinds chosen by each entry's type
 * string: an empty-result message, a loading cell, or a schedule row with period, category and
 * full name. getItemViewType turns the string into an int, onCreateViewHolder inflates the
 * matching layout and holder subclass, and onBindViewHolder casts the holder back by that same int
 * before filling it. itemsData is a public var read directly, so callers must notify the adapter
 * after changing it. A click delegate can be stored through setOnClickSchedule.
 */
package com.obratix.lms.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.obratix.lms.app.R
import com.obratix.lms.app.schedule.SchedulModel

class ScheduleAdapter(
    var itemsData: ArrayList<SchedulModel>,
    var context: Context
    ) :
    RecyclerView.Adapter<ScheduleAdapter.ViewHolder>() {
    private var TYPE_EPMPY: Int = 0
    var thisClass: ScheduleAdapter=this
    private val TYPE_ITEM: Int = 1
    private val TYPE_LOADER: Int = 2
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    private var onClick: OnItemClickedDelegate? = null
    /**
     * The checks run in order and the later one wins, but a type cannot equal both strings. Any
     * other value, including null, gives TYPE_ITEM; for example "loader" maps to 2 and "lesson" to
     * 1.
     */
    override fun getItemViewType(position: Int): Int {
        var type = TYPE_ITEM
        if (itemsData[position].type == "empty") {
            type = TYPE_EPMPY
        }
        if (itemsData[position].type == "loader") {
            type = TYPE_LOADER
        }
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Empty and loader cells take the parent's measured size as their minimum so one cell
        // fills the list area. If the parent has not been measured yet, these minimums are zero.
        if (viewType == TYPE_EPMPY) {
            val view = inflater.inflate(R.layout.empty_cell, parent, false)
            view.minimumWidth = parent.measuredWidth
            view.minimumHeight = parent.measuredHeight
            return EmptyHolder(view)
        }
        if (viewType == TYPE_LOADER) {
            val view = inflater.inflate(R.layout.loading_cell, parent, false)
            view.minimumWidth = parent.measuredWidth
            view.minimumHeight = parent.measuredHeight
            return LoaderHolder(view)
        }
        val view = inflater.inflate(R.layout.cell_schedule_item, parent, false)
        return ItemHolder(view)
    }


    override fun getItemCount(): Int {
        return itemsData.size
    }


    /**
     * The default implementation returns RecyclerView.NO_ID, since stable ids are not used here.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * Loader rows are matched by neither branch, so they bind nothing. Any exception during
     * binding, such as a failed cast or index, is shown as a short toast instead of crashing.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val viewType = holder.itemViewType
            if (viewType == TYPE_EPMPY) {

                (holder as EmptyHolder).txtMessage.text =
                    context.resources.getString(R.string.noresult)

            } else  if (viewType == TYPE_ITEM) {
                // Period goes to the number field, category to the subject field and fullname to
                // the name field.
                val model = itemsData[position]
                (holder as ItemHolder).curc_txt_num.text = model.period
                holder.subject_txt.text = model.category
                holder.name_txt.text = model.fullname

            }

        } catch (e: Exception) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show()
        }

    }

    inner class ItemHolder(view: View) : ViewHolder(view) {
        var curc_txt_num: TextView = view.findViewById(R.id.curc_txt_num)
        var subject_txt: TextView = view.findViewById(R.id.subject_txt)
        var name_txt: TextView = view.findViewById(R.id.name_txt)
    }

    inner class LoaderHolder(view: View) : ViewHolder(view)
    inner class EmptyHolder(view: View) : ViewHolder(view) {
        var txtMessage: TextView = view.findViewById(R.id.empty_txt)
    }

    fun setOnClickSchedule(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }

    /**
     * Implementers receive the row position and a day string.
     */
    interface OnItemClickedDelegate {
        fun onScheduleSelect(position: Int,day:String)
    }

}
