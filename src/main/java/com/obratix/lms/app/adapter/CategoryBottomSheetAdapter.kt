/*
 * Lists categories in a bottom sheet, and each category row can unfold its sub-categories as
 * inline rows. The type of each CategoryModel picks one of three holders. isExpanded is kept on
 * the model and decides whether the sub-category rows are built when the row is bound. Taps are
 * passed to the OnItemClickedDelegate, which must be set through setOnClickSchedule before the
 * first tap. The adapter sends no change notice itself, so after didExpand the row shows its new
 * state only once it is bound again.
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
import com.obratix.lms.app.category.CategoryModel
import com.obratix.lms.app.category.SubCategoryModel

import java.util.ArrayList

class CategoryBottomSheetAdapter(itemsData: ArrayList<CategoryModel>, context: Context) : RecyclerView.Adapter<CategoryBottomSheetAdapter.ViewHolder>() {
    var itemsData: ArrayList<CategoryModel> = itemsData
    var context: Context = context

    var onClick: OnItemClickedDelegate? = null

    private val TYPE_ITEM = 1
    private var TYPE_EPMPY = 0
    private val TYPE_LOADER = 2
    /**
     * Only "empty" and "loader" are special. Any other type, null included, is drawn as a category
     * row.
     */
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
        if (viewType == TYPE_EPMPY) {
            return EmptyHolder(vi.inflate(R.layout.empty_cell, parent, false))
        } else if (viewType == TYPE_LOADER) {
            return LoaderHolder(vi.inflate(R.layout.loading_cell, parent, false))
        } else {
            return ItemHolder(vi.inflate(R.layout.cell_category_item, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return itemsData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        // Loader rows need no binding.
        if (viewType == TYPE_EPMPY) {
            (holder as EmptyHolder).txtMessage.text = context.resources.getString(R.string.nocurriculum)
        } else if (viewType == TYPE_ITEM) {
            val category = itemsData[position]
            val holder = holder as ItemHolder
            holder.title_txt.text = category.title
            // position is captured at bind time, so it stays correct only until the list changes
            // without this row being bound again.
            holder.container.setOnClickListener {
                onClick!!.onCategorySelect(position)
            }
            // INVISIBLE keeps the arrow's space, so titles line up whether or not a category has
            // sub-categories. The word under it follows the arrow's visibility.
            holder.expand_img.visibility = if (category.subCategory.size == 0) View.INVISIBLE else View.VISIBLE
            holder.expand_word.visibility = holder.expand_img.visibility
            // The arrow is turned by 180 degrees while the category is expanded.
            holder.expand_img.rotation = if (category.isExpanded) 180f else 0f
            holder.expand_img.setOnClickListener {
                // The flag flips on the model before the delegate is told, so the next bind of
                // this row draws the new state.
                category.isExpanded = !category.isExpanded
                onClick!!.didExpand(position)
            }

            // the curriculums of the category, under it while it is expanded
            holder.curriculum_list.removeAllViews()
            // The clearing just above is needed because holders are recycled. Without it, a reused
            // holder would keep another category's rows or add this category's rows twice.
            if (category.isExpanded) {
                val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                for (index in 0 until category.subCategory.size) {
                    val item: SubCategoryModel = category.subCategory[index]
                    // The row is inflated without attaching, then added below, so it takes the
                    // list's layout params.
                    val row = vi.inflate(R.layout.cell_curriculum_item, holder.curriculum_list, false)
                    row.findViewById<TextView>(R.id.title).text = item.title
                    row.setOnClickListener {
                        // index is the row's place within this category. The other three ids are
                        // read from the sub-category model.
                        onClick!!.didSelectSubCategory(item, index, item.curriculumsid, item.category, item.mainIndex)
                    }
                    holder.curriculum_list.addView(row)
                }
            }
        }
    }

    fun setOnClickSchedule(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ItemHolder(view: View) : ViewHolder(view) {
        var title_txt: TextView = view.findViewById(R.id.title)
        var container: LinearLayout = view.findViewById(R.id.container)
        var expand_img: ImageView = view.findViewById(R.id.expand)
        var expand_word: View = view.findViewById(R.id.expandWord)
        var curriculum_list: LinearLayout = view.findViewById(R.id.curriculum_list)
    }

    inner class EmptyHolder(view: View) : ViewHolder(view) {
        var txtMessage: TextView = view.findViewById(R.id.empty_txt)
    }

    inner class LoaderHolder(view: View) : ViewHolder(view)

    /**
     * onCategorySelect answers a tap on a title row, didExpand a tap on an arrow after the flag
     * has flipped, and didSelectSubCategory a tap on an inline row.
     */
    interface OnItemClickedDelegate {
        fun onCategorySelect(position: Int)
        fun didExpand(index: Int)
        fun didSelectSubCategory(item: SubCategoryModel, index: Int, subCategoryID: Int, categoryID: Int, categoryIndex: Int)
    }
}
