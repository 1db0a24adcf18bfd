/*
 * Shows virtual class sessions in a RecyclerView, turning each entry of itemsData into a session
 * row, a full-size empty-state cell or a full-size loading cell according to its type string.
 * getItemViewType picks the layout, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills session rows, enabling the enter button and starting a blinking live
 * label only for live sessions. Taps on a row are passed to the delegate set through
 * setOnClickVirtualClass. The list is kept by reference, so changes the caller makes to it appear
 * at the next bind.
 */
package com.obratix.lms.app.adapter

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.Helper.TimeAgo
import com.obratix.lms.app.R
import com.obratix.lms.app.virtual_class.virtualResponseModel

import java.util.ArrayList
import java.util.Random

class virtualclass_adapter : RecyclerView.Adapter<virtualclass_adapter.ViewHolder> {
    private val TYPE_ITEM = 1
    private val TYPE_LOADER = 2
    private var TYPE_EPMPY = 0
    /**
     * Each entry's type field chooses its cell: "loader", "empty", or anything else for a session
     * row.
     */
    var itemsData: ArrayList<virtualResponseModel>
    var context: Context
    /**
     * Must be set before any row is tapped, because both click listeners dereference it with !!.
     */
    var onClick: OnVirtualClickedDelegate? = null
    var thisClass: virtualclass_adapter

    override fun getItemViewType(position: Int): Int {
        // "loader" is checked last, so it wins over "empty". For example, type "loader" gives 2,
        // "empty" gives 0, and "lecture" gives 1.
        val viewType = if (itemsData.get(position).type.equals("empty")) TYPE_EPMPY else TYPE_ITEM
        return if (itemsData.get(position).type.equals("loader")) TYPE_LOADER else viewType
    }

    constructor(itemsData: ArrayList<virtualResponseModel>, context: Context, isGrid: Boolean = false) {
        thisClass = this
        this.itemsData = itemsData
        this.context = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View
        return when (viewType) {
            TYPE_EPMPY -> {
                // Create a new view which will fill parent
                view = inflater.inflate(R.layout.empty_cell, parent, false)
                // Empty and loading cells take the parent's measured size so a single one fills
                // the whole list area.
                val width = parent.measuredWidth
                val height = parent.measuredHeight
                view.minimumWidth = width
                view.minimumHeight = height
                view.layoutParams = RecyclerView.LayoutParams(width, height)
                EmptyHolder(view)
            }
            TYPE_LOADER -> {
                // Create a new view which will fill parent
                view = inflater.inflate(R.layout.loading_cell, parent, false)
                val width = parent.measuredWidth
                val height = parent.measuredHeight
                view.minimumWidth = width
                view.minimumHeight = height
                view.layoutParams = RecyclerView.LayoutParams(width, height)
                LoaderHolder(view)
            }
            else -> {
                view = inflater.inflate(R.layout.cell_virtualclass_item, parent, false)
                ItemHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemsData.size
    }

    /**
     * Loader rows need no data, so only empty and session rows are bound here.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val type = holder.itemViewType
            if (type == TYPE_EPMPY) {
                ((holder as EmptyHolder).txtMessage).text = context.resources.getString(R.string.noresult)
            } else if (type == TYPE_ITEM) {
                val model = itemsData.get(position)
                val mHolder = holder as ItemHolder
                // Holders are reused. Without this cancel, an animator started for an earlier live
                // session would keep recolouring the label of a row that now shows a session that
                // is not live.
                mHolder.blink?.cancel() // a recycled row stops the blinking of the live class it showed
                // A new random colour is chosen on every bind, so the same session can change
                // colour when it scrolls back into view.
                mHolder.containerConstraintLayout.setBackgroundColor(getColors())
                // is_live of 0 means not live and disables the button. Any other value counts as
                // live.
                if (model.is_live == 0) {
                    mHolder.enter.isEnabled = false
                    mHolder.enter.isClickable = false
                    mHolder.enter.text = context.resources.getString(R.string.nosession)
                } else {
                    mHolder.enter.isEnabled = true
                    mHolder.enter.text = context.resources.getString(R.string.enter_session)
                    mHolder.enter.isClickable = true
                }
                // The position is captured at bind time, so the delegate receives the index the
                // row had when it was last bound.
                mHolder.enter.setOnClickListener { v: View? -> onClick!!.onSelectVirtual(position) }
                mHolder.reminder.setOnClickListener { v: View? -> onClick!!.onAddReminder(itemsData[position]) }
                mHolder.title_txt.text = model.title
                mHolder.teacher.text = model.fullname

                mHolder.datetxt.text = model.date
                mHolder.timetxt.text = "${model.start_time} - ${model.end_time}  "
                mHolder.category.text = model.category
                // For live sessions the blink starts as a side effect of choosing the label text.
                mHolder.live.text = if (model.is_live == 0) context.resources.getText(R.string.is_live_no) else {
                    animateText(holder)
                    context.resources.getText(R.string.is_live)
                }
                TimeAgo().covertTimeToText(model!!.created_at)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Runs the animated value from 0 to 1 over 1500 ms, repeating forever, and blends the label
     * colour from black to white. At 0.5 the text is mid grey.
     */
    private fun animateText(viewHolder: ViewHolder?) {
        if (viewHolder!!.itemViewType == TYPE_ITEM) {
            val holder = viewHolder as ItemHolder
            val valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
            valueAnimator.duration = 1500
            valueAnimator.repeatCount = ValueAnimator.INFINITE
            valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    holder.live.setTextColor(ColorUtils.blendARGB(Color.parseColor("#000000"), Color.parseColor("#ffffff"), valueAnimator.getAnimatedValue() as Float))
                }
            })
            valueAnimator.start()
            // Stored on the holder so the next onBindViewHolder for this holder can cancel it.
            holder.blink = valueAnimator
        }
    }

    open inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {}
    /**
     * Looks up each view once when the row is inflated, so binding does not search the layout
     * again.
     */
    inner class ItemHolder(v: View) : ViewHolder(v) {
        var title_txt: TextView = v.findViewById(R.id.title)
        var teacher: TextView = v.findViewById(R.id.teacher)
        var timetxt: TextView = v.findViewById(R.id.timetxt)
        var category: TextView = v.findViewById(R.id.category)
        var datetxt: TextView = v.findViewById(R.id.datetxt)
        var live: TextView = v.findViewById(R.id.live)
        var enter: Button = v.findViewById(R.id.enter)
        var reminder: ImageView = v.findViewById(R.id.reminder)
        var container: LinearLayout = v.findViewById(com.obratix.lms.app.iridwan.R.id.container)
        var containerConstraintLayout: ConstraintLayout = v.findViewById(R.id.containerConstraintLayout)
        /**
         * Holds the running blink animator for this row while it shows a live session, and stays
         * null otherwise.
         */
        var blink: ValueAnimator? = null
    }

    inner class LoaderHolder(v: View) : ViewHolder(v) {}
    inner class EmptyHolder(v: View) : ViewHolder(v) {
        var txtMessage: TextView = v.findViewById(R.id.empty_txt)
    }

    fun setOnClickVirtualClass(onClick: OnVirtualClickedDelegate) {
        this.onClick = onClick
    }

    /**
     * onSelectVirtual receives the adapter position, while onAddReminder receives the session
     * model itself.
     */
    interface OnVirtualClickedDelegate {
        fun onSelectVirtual(position: Int)
        fun onAddReminder(Reminderd:virtualResponseModel?)
    }

    /**
     * Alpha is fixed at 255, so the colour is always opaque, and each RGB channel is drawn
     * independently from 0 to 255.
     */
    fun getColors(): Int {
        val rnd = Random()
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
    }
}
