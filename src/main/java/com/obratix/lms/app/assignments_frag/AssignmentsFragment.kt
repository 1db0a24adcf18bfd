/*
 * Shows assignment entries in a two-column grid, loaded through a presenter for a given day, and
 * reloads them when an RxBus event with action 1 carries a new day. onCreate builds the adapter
 * over the shared schedulModel list and makes this fragment the presenter's delegate. onCreateView
 * then wires the grid, subscribes to the bus and requests today's data while the loader shows. The
 * presenter answers through didGetScheduleSuccess, didGetScheduleFail or didEmpty, which refill or
 * clear the list and switch between loader, empty animation and grid. A tapped cell opens a child
 * fragment on the child back stack.
 */
package com.obratix.lms.app.assignments_frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.jakewharton.threetenabp.AndroidThreeTen
import com.obratix.lms.app.Helper.MessageEvent
import com.obratix.lms.app.Helper.RxBus
import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.RecyclerAdapter
import com.obratix.lms.app.main_frg.main_frg

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class AssignmentsFragment : Fragment(), RecyclerAdapter.OnItemselectedDelegate,
    AssignmentsDelegate {
    var mPresenter: AssignmentsPresenter? = null
    lateinit var recyclerView: RecyclerView
    private lateinit var recyclerViewAdapter: RecyclerAdapter
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    var schedulModel = ArrayList<AssignmentsModel.Data>()
    private var today: LocalDate? = null
    val formatted = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private var day: String? = null
    private var dayEvents: Disposable? = null
    lateinit var progress_bar: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ThreeTen must be initialised before LocalDate.now() below is called.
        AndroidThreeTen.init(context)

        today = LocalDate.now()
        // The instance is retained, so today, the adapter and the presenter built here are reused
        // by every later onCreateView.
        retainInstance = true
        recyclerViewAdapter = RecyclerAdapter(context!!, schedulModel, "AssignmentsFragment")
        mPresenter = AssignmentsPresenter(context!!)
        mPresenter!!.delegate = this


    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.assignments_fragment, container, false)
        recyclerView = view!!.findViewById(R.id.recyclerView)
        val layoutmanager = GridLayoutManager(activity, 2)
        layoutmanager.orientation = GridLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutmanager
        recyclerView.adapter = recyclerViewAdapter
        recyclerViewAdapter.setOnClickItemCategory(this)
        // Clearing here makes a recreated view start empty until the presenter answers.
        schedulModel.clear()


        day = today!!.format(formatted)

        // Only events with action 1 change the day; others are ignored. The subscription lives
        // until onDestroyView disposes it.
        dayEvents = RxBus.listen(MessageEvent::class.java).subscribe(
            Consumer { event: MessageEvent ->
                if (event.action == 1) {
                    day = event.message.toString()
                    mPresenter!!.scheduleTap(String.format(day!!, formatted))
                }

            }
        )

        progress_bar = view.findViewById(R.id.loader)

        // The loader stays visible until one of the delegate callbacks hides it.
        progress_bar.visibility = View.VISIBLE


        mPresenter!!.scheduleTap(day!!)



        return view

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here keeps the next onCreateView from adding a second listener.
        dayEvents?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


    }


    override fun onSelectItemCategory(position: Int) {
        val categoryName = schedulModel[position].nameCategory


       val dataCategories: AssignmentsModel.Data = schedulModel[position]
        // The child gets the category name and the whole entry, and is added into the nested
        // container and the child back stack so a back press can pop it.
        val childFragment: Fragment = main_frg.newInstance( categoryName,dataCategories)
        childFragmentManager.beginTransaction()
            .add(R.id.nested_fragment_container, childFragment).addToBackStack(null).commit()
    }


    /**
     * Recurses depth-first into the child managers of added fragments and returns true as soon as
     * any level pops an entry, so the innermost stack is popped first; returns false when no
     * manager has entries.
     */
    fun dispatchOnBackPressedToFragments(fm: FragmentManager): Boolean {
        val fragments: List<Fragment> = fm.fragments
        if (!fragments.isEmpty()) {
            for (fragment in fragments) {
                if (fragment.isAdded && dispatchOnBackPressedToFragments(fragment.childFragmentManager)) {
                    return true
                }
            }
        }
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
            // Runs the pop at once instead of leaving it queued.
            fm.executePendingTransactions()
            return true
        }
        return false
    }


    override fun didGetScheduleSuccess(response: AssignmentsModel) {

        // Clear then addAll, so the list holds only the latest response.
        schedulModel.clear()
        progress_bar.visibility = View.GONE
        val noDataFound = view?.findViewById<LottieAnimationView>(R.id.animation_view)
        noDataFound?.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE

        schedulModel.addAll(response.data)

        activity?.runOnUiThread {
            recyclerViewAdapter.notifyDataSetChanged()
        }

    }


    /**
     * Shows the empty animation in place of the grid and hides the loader.
     */
    private fun emptyCell() {
        schedulModel.clear()
        activity?.runOnUiThread {
            recyclerViewAdapter.notifyDataSetChanged()

            val noDataFound = view?.findViewById<LottieAnimationView>(R.id.animation_view)
            noDataFound?.visibility = View.VISIBLE
            progress_bar.visibility = View.GONE
            recyclerView.visibility = View.GONE
        }
    }
    /**
     * A failure is shown the same way as an empty result.
     */
    override fun didGetScheduleFail(msg: String) {

        activity?.runOnUiThread {
            emptyCell()
        }

    }

    override fun didEmpty() {
        activity?.runOnUiThread {
            emptyCell()
        }
    }


    /**
     * The remaining adapter callbacks have no effect in this fragment.
     */
    override fun onSelectLesson(position: Int) {

    }

    override fun onSelectHomework(position: Int) {

    }

    override fun onSelectQuiz(position: Int) {

    }

    override fun onSelectvc(position: Int) {

    }
}
