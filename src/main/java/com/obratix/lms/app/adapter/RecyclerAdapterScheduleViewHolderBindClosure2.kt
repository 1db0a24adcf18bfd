package com.obratix.lms.app.adapter

import android.view.View

class RecyclerAdapterScheduleViewHolderBindClosure2(
    private val holder: RecyclerAdapter.ScheduleViewHolder,
    private val position: Int
) :
    View.OnClickListener {
    override fun onClick(p0: View?) {
        holder.adapter.onClick!!.onSelectHomework(position)
    }
}
