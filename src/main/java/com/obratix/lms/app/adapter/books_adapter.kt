/*
 * Shows books either as a grid of covers or as cards, plus empty and loading rows that fill the
 * list. getItemViewType combines each BooksModel's type with the grid flag. setGrid flips the flag
 * and refreshes everything, so every book row changes layout. Both layouts share ItemHolder. Taps
 * go to the delegate set through setOnClickBook, which must exist before a book is tapped.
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
import com.obratix.lms.app.books.BooksModel
import com.squareup.picasso.Picasso

import java.util.ArrayList

class books_adapter(itemsData: ArrayList<BooksModel>, context: Context) : RecyclerView.Adapter<books_adapter.ViewHolder>() {
    var itemsData: ArrayList<BooksModel> = itemsData
    var context: Context = context
    /**
     * true picks the grid cell layout, false the card layout.
     */
    private var grid = true

    var onClick: OnItemClickedDelegate? = null

    private val TYPE_ITEM = 1
    private var TYPE_EPMPY = 0
    private val TYPE_LOADER = 2
    private val TYPE_CARD = 3
    override fun getItemViewType(position: Int): Int {
        val item = itemsData[position]
        // For example, with grid off a book row is TYPE_CARD, while empty and loader rows keep
        // their own type in both modes.
        var type = if (grid) TYPE_ITEM else TYPE_CARD
        if (item.type == "empty") {
            type = TYPE_EPMPY
        } else if (item.type == "loader") {
            type = TYPE_LOADER
        }
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (viewType == TYPE_EPMPY) {
            val view: View = vi.inflate(R.layout.empty_cell, parent, false)
            // The row is sized to the list's measured size, so the message or the spinner fills
            // the visible area instead of a single cell.
            view.minimumWidth = parent.measuredWidth
            view.minimumHeight = parent.measuredHeight
            return EmptyHolder(view)
        } else if (viewType == TYPE_LOADER) {
            val view: View = vi.inflate(R.layout.loading_cell, parent, false)
            view.minimumWidth = parent.measuredWidth
            view.minimumHeight = parent.measuredHeight
            return LoaderHolder(view)
        } else if (viewType == TYPE_CARD) {
            return ItemHolder(vi.inflate(R.layout.cell_book_card, parent, false))
        } else {
            return ItemHolder(vi.inflate(R.layout.cell_book_item, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return itemsData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val viewType = holder.itemViewType
            if (viewType == TYPE_EPMPY) {
                (holder as EmptyHolder).txtMessage.text = context.resources.getString(R.string.noresult)
            } else if (viewType == TYPE_ITEM || viewType == TYPE_CARD) {
                val book = itemsData[position]
                val holder = holder as ItemHolder
                holder.container.setOnClickListener {
                    onClick!!.onSelectBook(position)
                }
                holder.title_txt.text = book.title
                // category_txt is nullable because findViewById returns null when the inflated
                // layout has no such view; ?. then skips it.
                holder.category_txt?.text = book.category
                // If the cover fails to load, the placeholder drawable is shown instead.
                Picasso.get().load(book.thumbnail).error(R.drawable.placeholder).into(holder.cover_img)
            }
        } catch (e: Exception) {

        }
    }

    fun setOnClickBook(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }

    fun setGrid(isGrid: Boolean) {
        grid = isGrid
        // The view type of every book row changes, so all holders must be created again. Binding
        // the existing rows again would keep the old layout.
        notifyDataSetChanged()
    }

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ItemHolder(view: View) : ViewHolder(view) {
        var title_txt: TextView = view.findViewById(R.id.title)
        var category_txt: TextView? = view.findViewById(R.id.category)
        var cover_img: ImageView = view.findViewById(R.id.cover)
        var container: LinearLayout = view.findViewById(R.id.container)
    }

    inner class EmptyHolder(view: View) : ViewHolder(view) {
        var txtMessage: TextView = view.findViewById(R.id.empty_txt)
    }

    inner class LoaderHolder(view: View) : ViewHolder(view)

    interface OnItemClickedDelegate {
        fun onSelectBook(position: Int)
    }
}
