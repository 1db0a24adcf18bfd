package com.obratix.lms.app.adapter

import android.view.View

class RecyclerAdapterAssignmentsViewHolderBindClosure(
    private val holder: RecyclerAdapter.AssignmentsViewHolder,
    private val position: Int
) :
    View.OnClickListener {
    override fun onClick(p0: View?) {
        holder.adapter.onClick!!.onSelectItemCategory(position)
    }
}
