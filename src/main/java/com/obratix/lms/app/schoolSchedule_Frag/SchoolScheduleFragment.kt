/*
 * Shows one day's school schedule as a list and opens a bottom sheet with the lessons, quizzes,
 * homework or virtual classes of a tapped entry. The fragment asks SchoolSchedulePresenter for a
 * date through scheduleTap. The presenter answers through didGetScheduleSuccess, didEmpty or
 * didGetScheduleFail, which switch the screen between the loader, the list and the empty
 * animation. RecyclerAdapter draws the same schedulModel list that the fragment clears and
 * refills, so every change must be followed by notifyDataSetChanged. A date chosen elsewhere
 * arrives over RxBus and becomes the day used by refresh and resume.
 */
package com.obratix.lms.app.schoolSchedule_Frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.jakewharton.threetenabp.AndroidThreeTen
import com.obratix.lms.app.Helper.MessageEvent
import com.obratix.lms.app.Helper.RxBus
import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.RecyclerAdapter
import com.obratix.lms.app.virtual_class.virtualResponseModel
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.Serializable
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class SchoolScheduleFragment : Fragment(), SchoolScheduleDelegate, RecyclerAdapter.OnItemselectedDelegate, SwipeRefreshLayout.OnRefreshListener {
    lateinit var bottomSheet: ItemScheduleDialogFragment
    private lateinit var recyclerViewAdapter: RecyclerAdapter
    lateinit var recyclerView: RecyclerView
    /**
     * This list is shared by reference with the adapter built in onCreate, so change its contents
     * and never assign a new list, or the adapter keeps drawing the old one.
     */
    var schedulModel = ArrayList<SchoolScheduleModel.Data>()
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    var mPresenter: SchoolSchedulePresenter? = null
    lateinit var animation_view: LottieAnimationView
    lateinit var progress_bar: LinearLayout
    val formatted = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private lateinit var today: LocalDate
    /**
     * Stays null until onCreateView sets it, so onRefresh and onResume rely on onCreateView having
     * run first.
     */
    private var day: String? = null
    private var dayEvents: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ThreeTen backport must be initialised before LocalDate.now() reads its time zone
        // data.
        AndroidThreeTen.init(context)
        today = LocalDate.now()
        retainInstance = true
        // The adapter and presenter are built once per fragment instance, so a recreated view
        // reuses them and their delegate link.
        recyclerViewAdapter = RecyclerAdapter(context!!, schedulModel, "SchoolScheduleFragment")
        mPresenter = SchoolSchedulePresenter(context!!)
        mPresenter!!.delegate = this

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.school_schedule_fragment, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        animation_view = view.findViewById(R.id.animation_view)
        progress_bar = view.findViewById(R.id.loader)
        progress_bar.visibility = View.VISIBLE
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = recyclerViewAdapter
        // Empties the list before this view's first request without notifying the adapter, so the
        // new request's callback must redraw it.
        schedulModel.clear()
        day = today.format(formatted)

        // Only events with action 1 are handled; their message becomes the current day and is
        // requested at once.
        dayEvents = RxBus.listen(MessageEvent::class.java).subscribe(Consumer { event ->
            if (event.action == 1) {
                day = event.message.toString()
                mPresenter!!.scheduleTap(String.format(day!!, formatted))
            }
        })

        // Each new view first loads today, even if an earlier event had picked another day.
        mPresenter!!.scheduleTap(today.format(formatted))
        recyclerViewAdapter.setOnClickItemCategory(this)
        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // A new subscription is made in every onCreateView, so each one is disposed with its view
        // to avoid duplicate requests per event.
        dayEvents?.dispose()
    }

    override fun onSelectItemCategory(position: Int) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pulling down the swipe layout calls onRefresh on this fragment.
        mSwipeRefreshLayout = requireView().findViewById(R.id.swipe_container) as SwipeRefreshLayout
        mSwipeRefreshLayout!!.setOnRefreshListener(this)
        mSwipeRefreshLayout!!.setColorSchemeResources(
            R.color.colorPrimary,
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark
        )
    }

    /**
     * Clears and then adds the rows, instead of assigning a new list, so the adapter's shared list
     * shows the response.
     */
    override fun didGetScheduleSuccess(response: SchoolScheduleModel) {
        mSwipeRefreshLayout!!.isRefreshing = false
        schedulModel.clear()
        progress_bar.visibility = View.GONE
        animation_view.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE

        schedulModel.addAll(response.data)
        recyclerViewAdapter.notifyDataSetChanged()

    }

    override fun didGetScheduleFail(msg: String) {
        mSwipeRefreshLayout!!.isRefreshing = false
        emptyCell()

    }

    /**
     * Shared by the failure and empty outcomes: the list is emptied and hidden, and the animation
     * takes its place.
     */
    private fun emptyCell() {
        schedulModel.clear()
        recyclerViewAdapter.notifyDataSetChanged()
        progress_bar.visibility = View.GONE
        animation_view.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    override fun didEmpty() {
        mSwipeRefreshLayout!!.isRefreshing = false
        emptyCell()

    }

    /**
     * position indexes schedulModel. subject_size is the number of schedule entries, not the
     * number of lessons. The other three handlers differ only in the field they pass and the type
     * tag.
     */
    override fun onSelectLesson(position: Int) {
        val subject_size = schedulModel.size
        val posData = schedulModel[position].lessons
        bottomSheet = ItemScheduleDialogFragment.newInstance(
            subject_size,
            posData as Serializable,
            "lesson",
            schedulModel[position].nameCategory
        )
        bottomSheet!!.show(activity!!.supportFragmentManager, "BottomSheet")
    }

    override fun onSelectQuiz(position: Int) {
        val subject_size = schedulModel.size
        val posData = schedulModel[position].quiz
        bottomSheet = ItemScheduleDialogFragment.newInstance(
            subject_size,
            posData as Serializable,
            "quiz",
            schedulModel[position].nameCategory
        )
        bottomSheet!!.show(activity!!.supportFragmentManager, "BottomSheet")
    }

    override fun onSelectHomework(position: Int) {
        val subject_size = schedulModel.size
        val posData = schedulModel[position].homeworks
        bottomSheet = ItemScheduleDialogFragment.newInstance(
            subject_size,
            posData as Serializable,
            "homework",
            schedulModel[position].nameCategory
        )
        bottomSheet!!.show(activity!!.supportFragmentManager, "BottomSheet")
    }

    override fun onSelectvc(position: Int) {
        val subject_size = schedulModel.size
        val posData: List<virtualResponseModel>? = schedulModel[position].vc
        bottomSheet = ItemScheduleDialogFragment.newInstance(
            subject_size,
            posData as Serializable,
            "vc",
            schedulModel[position].nameCategory
        )
        bottomSheet!!.show(activity!!.supportFragmentManager, "BottomSheet")
    }

    override fun onRefresh() {
        // Reloads the last chosen day rather than today.
        mPresenter!!.scheduleTap(String.format(day!!, formatted))

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a freshly shown fragment requests its day twice: once from
        // onCreateView and once here.
        mPresenter!!.scheduleTap(String.format(day!!, formatted))
    }


}
