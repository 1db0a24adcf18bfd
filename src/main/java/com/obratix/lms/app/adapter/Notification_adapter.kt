/*
 * Shows a list of notifications as a RecyclerView, with three row kinds chosen from each item's
 * type string: an empty-state placeholder, a loading row and a normal notification row.
 * getItemViewType maps an item's type to a view-type constant, and onCreateViewHolder inflates the
 * matching layout and holder for it. onBindViewHolder fills empty and notification holders and
 * leaves loader rows as inflated. Taps on a notification row are passed on by position to the
 * OnItemClickedDelegate stored through setOnClickSchedule, so that delegate has to be set before
 * rows are tapped.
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

import com.airbnb.lottie.LottieAnimationView
import com.obratix.lms.app.Helper.TimeAgo
import com.obratix.lms.app.Helper.Utilites
import com.obratix.lms.app.Notifications.NotificationsModel
import com.obratix.lms.app.R
import com.obratix.lms.app.splash.common
import com.squareup.picasso.Picasso

import java.util.ArrayList

class Notification_adapter(
    var itemsData: ArrayList<NotificationsModel.Data>,
    var context: Context,
    isGrid: Boolean = false
) :
    RecyclerView.Adapter<Notification_adapter.ViewHolder>() {
    /**
     * These view-type values are compared in both getItemViewType and onBindViewHolder, so they
     * must stay distinct.
     */
    private val TYPE_ITEM = 1
    private val TYPE_LOADER = 2
    /**
     * Value 0 marks the empty-state row.
     */
    private var TYPE_EPMPY = 0

    var onClick: OnItemClickedDelegate? = null
    /**
     * Set to the adapter itself in the init block at the end of the class.
     */
    var thisClass: Notification_adapter

    interface OnItemClickedDelegate {
        fun onSelectNotifItem(position: Int)
    }

    fun setOnClickSchedule(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }

    /**
     * For example, type "loader" gives 2 and "empty" gives 0, while any other value, null
     * included, gives 1.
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

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Both placeholder rows take the parent's measured size as their minimum size, so they
        // fill the list area. If the parent has not been measured yet, both values are 0 and no
        // minimum applies.
        if (viewType == TYPE_EPMPY) {
            val view = inflater.inflate(R.layout.empty_cell, viewGroup, false)
            val width = viewGroup.measuredWidth
            val height = viewGroup.measuredHeight
            view.minimumWidth = width
            view.minimumHeight = height
            return EmptyHolder(view)
        } else if (viewType == TYPE_LOADER) {
            val view = inflater.inflate(R.layout.loading_cell, viewGroup, false)
            val width = viewGroup.measuredWidth
            val height = viewGroup.measuredHeight
            view.minimumWidth = width
            view.minimumHeight = height
            return LoaderHolder(view)
        } else {
            val itemView = inflater.inflate(R.layout.cell_notification_item, viewGroup, false)
            return ItemHolder(itemView)
        }
    }

    override fun getItemCount(): Int {
        return itemsData.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Any exception while binding is swallowed. A row whose binding fails partway keeps
        // whatever fields were already set.
        try {
            val v_type = viewHolder.itemViewType
            if (v_type == TYPE_EPMPY) {
                val holder = viewHolder as EmptyHolder
                holder.txtMessage.text = context.resources.getString(R.string.noresult)
                holder.animation_view.setAnimation(R.raw.notify)
            } else if (v_type == TYPE_ITEM) {
                val current = itemsData[position]

                val holder = viewHolder as ItemHolder
                // The listener captures the position at bind time and calls the delegate with !!.
                holder.container.setOnClickListener {
                    onClick!!.onSelectNotifItem(position)
                }
                // For Arabic the arrow points left, and for every other language it points right.
                if (common.langUI == "ar") {
                    holder.canOpen.setImageResource(R.drawable.ic_goleft)
                } else {
                    holder.canOpen.setImageResource(R.drawable.ic_goright)
                }
                // The open arrow is shown only when the notification links to LMS content
                holder.canOpen.visibility = View.GONE
                // The arrow stays hidden only when the string form of lms is exactly "[]", so a
                // null or non-empty value shows it.
                if (current.lms.toString() != "[]")
                    holder.canOpen.visibility = View.VISIBLE
                holder.title_txt.text = current.message
                // The avatar is first filled with the layer colour behind it and then cropped to a
                // circle, and no_picture is shown if loading fails.
                Picasso.get().load(current.avatar)
                    .error(R.drawable.no_picture)
                    .transform(
                        Utilites.instance.BackgroundColorTransform(
                            ContextCompat.getColor(
                                context,
                                R.color.layer
                            )
                        )
                    )
                    .transform(Utilites.instance.CircleTransform()).into(holder.cover_img)


                // A null date throws here, and the surrounding catch absorbs it, so the date text
                // is left as it was.
                holder.ago_txt.text = current.date!!.toString()

            }
        } catch (ignored: Exception) {
        }

    }

    /**
     * Common base class, so one adapter type parameter covers all three holder kinds.
     */
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    inner class ItemHolder(view: View) : ViewHolder(view) {
        var title_txt: TextView
        var ago_txt: TextView
        var cover_img: ImageView
        var container: LinearLayout
        var canOpen:ImageView

        init {
            title_txt = view.findViewById(R.id.title_txt)
            ago_txt = view.findViewById(R.id.ago_txt)
            // The avatar and container ids come from a different R class than the other views.
            cover_img = view.findViewById(com.obratix.lms.app.iridwan.R.id.avatar_img)
            canOpen = view.findViewById(R.id.canOpen)
            container = view.findViewById(com.obratix.lms.app.iridwan.R.id.container)
        }
    }


    inner class EmptyHolder(view: View) : ViewHolder(view) {
        var txtMessage: TextView
        var animation_view: LottieAnimationView

        init {
            txtMessage = view.findViewById(R.id.empty_txt)
            animation_view = view.findViewById(com.obratix.lms.app.iridwan.R.id.animation_view)
        }
    }

    /**
     * Has no child views, and onBindViewHolder never binds it.
     */
    inner class LoaderHolder(view: View) : ViewHolder(view) {

    }



    init {
        thisClass = this
    }


}
