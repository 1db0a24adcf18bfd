/*
 * Reports a click on an assignments row to the adapter's delegate as a category selection, using
 * the position captured at construction.
 */
package com.obratix.lms.app.adapter

import android.view.View

class AssignmentsCategoryClickListener(
    private val holder: RecyclerAdapter.AssignmentsViewHolder,
    private val position: Int
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // The delegate must be set before any click, because the non-null assertion throws when it
        // is absent.
        holder.adapter.onClick!!.onSelectItemCategory(position)
    }
}
