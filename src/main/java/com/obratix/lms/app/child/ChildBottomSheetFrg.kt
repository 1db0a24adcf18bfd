/*
 * Shows a bottom sheet that lists children loaded by ChildPresenter and lets the user pick one or
 * open its graph. The list starts with a single loader row, and the presenter's callbacks replace
 * it with the fetched children or one empty row. Choosing a child stores it in common, tells the
 * host through ChildInterface and posts a "selectChild" event before dismissing. The host, either
 * the parent fragment or the activity, must implement both Listener and ChildInterface.
 */
package com.obratix.lms.app.child

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.ChildBottomSheetAdapter
import com.obratix.lms.app.child.graph.graphActivity
import com.obratix.lms.app.splash.common
import kotlinx.android.synthetic.main.fragment_child_dialog.*
import org.greenrobot.eventbus.EventBus

const val ARG_ITEM_COUNT = "item_count"

class ChildBottomSheetFrg : BottomSheetDialogFragment(), ChildDelegate, ChildBottomSheetAdapter.OnItemClickedDelegate {

    private var mListener: Listener? = null
    private var mAdpater: ChildBottomSheetAdapter? = null
    private var mPresenter: ChildPresenter? = null
    private var mListData = ArrayList<ChildModel>()
    private var mChildDelegateItemTapListener: ChildInterface? = null

    companion object {

        fun newInstance(itemCount: Int): ChildBottomSheetFrg =
            ChildBottomSheetFrg().apply {
                arguments = Bundle().apply { putInt(ARG_ITEM_COUNT, itemCount) }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_child_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clearing first keeps the list from doubling if the view is created again; the one loader
        // row shows progress until the presenter answers.
        mListData.clear()
        mListData.add(ChildModel(type = "loader"))
        // The adapter gets this same list object, so later clear and add calls followed by
        // notifyDataSetChanged update it in place.
        mAdpater = ChildBottomSheetAdapter(mListData, context!!)
        mAdpater!!.setOnClickChild(this)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = mAdpater
        list.isNestedScrollingEnabled = true
        mAdpater!!.notifyDataSetChanged()
        mPresenter = ChildPresenter(context!!)
        mPresenter!!.delegate = this
        // The delegate must be set before this call, because results come back through
        // didGetChildSuccess, didGetChildFail or didEmpty.
        mPresenter!!.ChildTap()
        // No child chosen yet: the sheet must not be dismissed without a choice
        if (common.selectedChild == 0)
            isCancelable = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes priority over the activity; if the chosen host lacks either
        // interface, the cast throws ClassCastException.
        val parent = parentFragment
        if (parent != null) {
            mListener = parent as Listener
            mChildDelegateItemTapListener = parent as ChildInterface
        } else {
            mListener = context as Listener
            mChildDelegateItemTapListener = context as ChildInterface
        }
    }

    override fun onDetach() {
        mListener = null
        mChildDelegateItemTapListener = null
        super.onDetach()
    }

    interface Listener {
        fun onItemChildClicked(position: Int)
    }


    override fun onChildSelect(position: Int) {
        // The position indexes mListData directly, so it must point at a real child row rather
        // than the loader or empty row.
        common.selectedChildInfo = mListData[position]
        common.selectedChild = mListData[position].id
        mChildDelegateItemTapListener!!.didSelectChild(mListData[position])
        EventBus.getDefault().post(MyBusEvent("selectChild", "selectChild", RemoteMessage(Bundle())))
        dismiss()
    }

    override fun onGraphSelect(index: Int) {
        // The selected row goes to graphActivity as a Serializable extra.
        dismiss()
        val intent = Intent(activity, graphActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(common.CODE_EXTRA_CHILD_GRAPH, mListData[index])
        startActivity(intent)

    }

    interface ChildInterface {
        fun didSelectChild(selectedChild: ChildModel)
    }

    override fun didGetChildSuccess(response: ChildCollectionParser) {
        mListData.clear()
        // The fetched children replace the loader row entirely.
        mListData.addAll(response.data)
        mAdpater!!.notifyDataSetChanged()
    }

    override fun didGetChildFail(msg: String) {
        mListData.clear()
        mListData.add(ChildModel(type = "empty"))
        mAdpater!!.notifyDataSetChanged()

    }

    override fun didEmpty() {
        mListData.clear()
        mListData.add(ChildModel(type = "empty"))
        // Only this callback posts the refresh to the UI thread; activity!! throws if the fragment
        // is already detached.
        activity!!.runOnUiThread {
            mAdpater!!.notifyDataSetChanged()
        }
    }

}
