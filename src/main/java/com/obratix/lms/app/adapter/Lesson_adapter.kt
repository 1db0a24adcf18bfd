/*
 * Shows a list of lesson records in a RecyclerView and picks one of three row layouts from each
 * record's type string: an "empty" placeholder, a "loader" row, or a full lesson row.
 * getItemViewType maps the record to a type code. onCreateViewHolder inflates the matching layout
 * and wraps it in the matching holder subclass. onBindViewHolder fills lesson rows with title,
 * date, progress, thumbnail and relative time. A tap on a lesson row passes its position to the
 * delegate given through setOnClickSchedule, so that delegate must be set before any lesson row is
 * tapped.
 */
package com.obratix.lms.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.Helper.TimeAgo
import com.obratix.lms.app.Lessons.LessonModel
import com.obratix.lms.app.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

/**
 * isGrid defaults to false, so the period text shows unless the caller passes true.
 */
class Lesson_adapter(itemsData: ArrayList<LessonModel>, context: Context, isGrid: Boolean = false) : RecyclerView.Adapter<Lesson_adapter.ViewHolder>() {
    var itemsData: ArrayList<LessonModel> = itemsData
    var context: Context = context
    var thisClass: Lesson_adapter = this
    var isGrid = isGrid



    /**
     * Stays null until setOnClickSchedule is called, and the lesson-row click handler dereferences
     * it with !!.
     */
    var onClick: OnItemClickedDelegate? = null


    /**
     * Type codes returned by getItemViewType. Any type string other than "empty" or "loader" maps
     * to TYPE_ITEM, so a record typed "video" gets code 1.
     */
    private val TYPE_ITEM = 1
    private var TYPE_EPMPY = 0
    private val TYPE_LOADER = 2
    override fun getItemViewType(position: Int): Int {

        val item = itemsData[position]
        var type = TYPE_ITEM
        if (item.type == "empty") {
            type = TYPE_EPMPY
        } else if (item.type == "loader") {
            type = TYPE_LOADER
        }
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Empty and loader rows take the parent's measured size as their minimum, so one
        // placeholder fills the list. If the parent has not been measured yet, both values are 0
        // and no minimum takes effect.
        if (viewType == TYPE_EPMPY) {
            val view: View = vi.inflate(R.layout.empty_cell, parent, false)
            val width: Int = parent.measuredWidth
            val height: Int = parent.measuredHeight
            view.minimumWidth = width
            view.minimumHeight = height

            return EmptyHolder(view)
        } else if (viewType == TYPE_LOADER) {
            val view: View = vi.inflate(R.layout.loading_cell, parent, false)
            val width: Int = parent.measuredWidth
            val height: Int = parent.measuredHeight
            view.minimumWidth = width
            view.minimumHeight = height

            return LoaderHolder(view)

        } else {
            val view: View = vi.inflate(R.layout.cell_lesson_item, parent, false)
            return ItemHolder(view)

        }


    }


    override fun getItemCount(): Int {
        return itemsData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // Any exception thrown while binding is caught and discarded, so the row keeps whatever
        // content it already held.
        try{
            val viewType = holder.itemViewType
            if (viewType == TYPE_EPMPY) {
                val review_holder = holder as EmptyHolder

                // Empty rows always show the noresult string whatever the record holds.
                review_holder.txtMessage.text = context.getResources().getString(R.string.noresult)


            } else if (viewType == TYPE_ITEM) {
                val lesson = itemsData[position]
                val holder = holder as ItemHolder
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The position is captured when the row is bound and is handed to the
                        // delegate as it stands.
                        onClick!!.onSelectLesson(position)
                    }
                })

                // With max 100 and secondaryProgress 100, the ring's full track is drawn behind
                // the lesson's avg value.
                holder.circularProgressbar.progress = lesson.avg.toInt()
                holder.circularProgressbar.secondaryProgress = 100
                holder.circularProgressbar.max = 100
                holder.title_txt.text = lesson.title
                holder.title_txt.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark))
                holder.date_txt.text = lesson.created_at
                holder.date_txt.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark))


                // Picasso loads the thumbnail asynchronously and shows the placeholder drawable if
                // loading fails.
                Picasso.get().load(lesson.thumbnail).error(R.drawable.placeholder).into(holder.cover_img)
                // Grid mode only hides the period text. Its text is still set below, so switching
                // modes needs no rebind of the value.
                if(isGrid){
                    holder.period_txt.visibility=View.GONE
                }else{
                    holder.period_txt.visibility=View.VISIBLE

                }
                // The relative time is computed from the same created_at string shown raw in
                // date_txt.
                holder.period_txt.text = TimeAgo().covertTimeToText(lesson.created_at).toString()


            }

        }catch (e:Exception){

        }

    }

    /**
     * Registers the delegate that receives lesson-row taps by adapter position.
     */
    fun setOnClickSchedule(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }
    /**
     * Common base type, so onCreateViewHolder can return any of the three holder kinds. It is
     * inner, so holders can reach adapter members.
     */
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    }
    inner class ItemHolder(view: View) : ViewHolder(view) {

        var title_txt: TextView
        var date_txt: TextView
        var period_txt: TextView
        var cover_img: ImageView
        var container: LinearLayout
        var circularProgressbar: ProgressBar


        init {


            title_txt = view.findViewById(R.id.title)
            // Some view ids resolve through a different R class than title and period do.
            date_txt = view.findViewById(com.obratix.lms.app.iridwan.R.id.date)
            cover_img = view.findViewById(com.obratix.lms.app.iridwan.R.id.cover)
            container = view.findViewById(com.obratix.lms.app.iridwan.R.id.container)
            period_txt = view.findViewById(R.id.period)

            circularProgressbar = view.findViewById(com.obratix.lms.app.iridwan.R.id.circularProgressbar)

        }


    }

    inner class EmptyHolder(view: View) : ViewHolder(view) {
        var txtMessage: TextView

        init {

            txtMessage = view.findViewById(R.id.empty_txt)
        }

    }

    /**
     * Loader rows bind nothing, because onBindViewHolder has no branch for TYPE_LOADER.
     */
    inner class LoaderHolder(view: View) : ViewHolder(view)

    interface OnItemClickedDelegate{
        fun onSelectLesson(position: Int)
    }
}
