/*
 * Shows a paged list of lessons for one day, filtered by category, curriculum and selected child,
 * and opens a lesson in the viewer when tapped. onCreate reads the arguments and today's date,
 * onCreateView builds the adapter, presenter and list, and onViewCreated wires the filter,
 * grid/card switch, swipe refresh and scroll paging. Every full reload goes through loadLessons or
 * didSelectCategory: reset pagination, clear the list, show a "loader" row, call the presenter.
 * The presenter answers through the did* callbacks. lessonsModel is the same list the adapter
 * draws, and mPigination's isLoading/isMore flags decide whether scrolling may request the next
 * page.
 */
package com.obratix.lms.app.Lessons

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.messaging.RemoteMessage
import com.jakewharton.threetenabp.AndroidThreeTen
import com.obratix.lms.app.Base.baseFragment
import com.obratix.lms.app.Helper.Alert
import com.obratix.lms.app.Helper.InternetCheck
import com.obratix.lms.app.Helper.MessageEvent
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.Helper.RxBus
import com.obratix.lms.app.Helper.SpacesItemDecoration
import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.Lesson_adapter
import com.obratix.lms.app.assignments_frag.AssignmentsModel
import com.obratix.lms.app.category.CategoryModel
import com.obratix.lms.app.category.categoryBottomSheetFrg
import com.obratix.lms.app.child.ChildBottomSheetFrg
import com.obratix.lms.app.inbox.Inbox.BaseFunctions
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import com.obratix.lms.app.viewer.viewer


import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

private const val ARG_TITLE = "title"
private const val CATEGORY_ID = "category_id"
private const val ARG_URL = "url"
private const val ARG_OPENBY_ID = "open_by"
private const val ARG_COME_FROM = "comeFrom"
private const val DAY = "day"
/**
 * Top-level, so there is one value per process rather than per fragment. initUi clears it after
 * posting the child-list request, so later instances skip that request unless something sets it
 * back to true.
 */
var showBottomSheet: Boolean = true

/**
 * A simple [Fragment] subclass.
 * Use the [lessons_frg.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class lessons_frg : baseFragment(), LessonDelegate,  Lesson_adapter.OnItemClickedDelegate,BaseFunctions,
    categoryBottomSheetFrg.Listener, categoryBottomSheetFrg.CategoryInterface,
    ChildBottomSheetFrg.Listener,
    SwipeRefreshLayout.OnRefreshListener {
    private var mTitle: String? = null
    private var mURL: String? = null
    /**
     * Parcel read from the "category_id" argument; its category field seeds mSelectedSubCategory,
     * the first category filter sent to the presenter.
     */
    private var category_id: AssignmentsModel.Data? = null
    /**
     * Replaced with a fresh instance on every full reload, so page position and the
     * isLoading/isMore flags start over for each new query.
     */
    private var mPigination: Pigination? = null
    var mPresenter: LessonPresenter? = null
    var adapter_lesson: Lesson_adapter? = null
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Null means no curriculum filter; requests then send -2 instead.
     */
    var curriculumsidSelected: Int? = null
    private lateinit var today:LocalDate
    /**
     * Date string in the formatted pattern, sent with every request. It starts as today and is
     * replaced when a MessageEvent with action 1 arrives.
     */
    private var day: String? = null

    private var mCategoryNameFilter_txt: TextView? = null
    var lesson_list:RecyclerView?= null
    /**
     * This exact ArrayList is handed to the adapter, so changing it and calling
     * notifyDataSetChanged redraws the list. Besides lessons it may hold placeholder rows typed
     * "loader" or "empty".
     */
    var lessonsModel:ArrayList<LessonModel> = ArrayList()
    private var listener: OnFragmentInteractionListener? = null
    private var mSelectedCategory: Int = -2
    private var mSelectedSubCategory: Int = -2
    /**
     * Set in onAttach to the parent fragment or the host activity; told when the user starts
     * scrolling toward the end.
     */
    var scrollDelegate: onScrollCollection? = null
    private var mOpenBy :  String = ""
    /**
     * Holds the RxBus subscriptions made while a view exists and is cleared in onDestroyView, so a
     * rebuilt view does not keep the old listeners.
     */
    private val viewEvents = CompositeDisposable()

    val formatted = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment object survives configuration changes, so fields such as lessonsModel, the
        // filters and day outlive the view, which is rebuilt each time.
        retainInstance = true
        // Must run before LocalDate.now(), because the ThreeTen backport needs its time-zone data
        // loaded first.
        AndroidThreeTen.init(context)
        today  = LocalDate.now()
        arguments?.let {
            mTitle = it.getString("title")
            mURL = it.getString("url")
            // The !! throws if "open_by" is missing; newInstance always writes it, with "-1" as
            // the default.
            mOpenBy = it.getString("open_by")!!
            category_id = it.getParcelable("category_id")
            // Throws if the "category_id" parcel is absent; newInstance always supplies it.
            mSelectedSubCategory = category_id!!.category
        }

    }

    @SuppressLint("WrongConstant")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_lessons_frg, container, false)
        adapter_lesson = Lesson_adapter(lessonsModel, context!!)

        adapter_lesson!!.setOnClickSchedule(this)
        mPigination = Pigination()
        mPresenter = LessonPresenter(context!!)
        // The delegate must be set before any getLessons call, or the did* callbacks would have no
        // receiver.
        mPresenter!!.delegate = this

        lesson_list = view.findViewById(R.id.lesson_list)
        lesson_list!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val largePadding = resources.getDimensionPixelSize(R.dimen.cell_lesson_inset)
        lesson_list!!.addItemDecoration(SpacesItemDecoration(largePadding))
        lesson_list!!.adapter = adapter_lesson

        // Runs on every view creation, so a rebuilt view goes back to the date captured in
        // onCreate and drops any day picked earlier.
        day = today.format(formatted)
        
        // A MessageEvent with action 1 carries the newly chosen day in message; the list is
        // reloaded for it.
        viewEvents.add(RxBus.listen(MessageEvent::class.java).subscribe { event ->
            if (event.action == 1) {
               day = event.message.toString()
                loadLessons()
            }
        })
        if( common.langUI =="ar"){
        }
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: initUi and initScroll use requireView() and lesson_list, which exist
        // only once onCreateView has returned.
        initUi()
        initScroll()
        mCategoryNameFilter_txt = requireView().findViewById(R.id.filter)
        initListiner()
        mSwipeRefreshLayout = requireView().findViewById<View>(R.id.swipe_container) as SwipeRefreshLayout
        mSwipeRefreshLayout!!.setOnRefreshListener(this)
        mSwipeRefreshLayout!!.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark)
        // Layout switch through RxBus: "card" selects a vertical list, and any other string
        // selects a two-column grid. Unlike the buttons in initListiner, this leaves the button
        // tints unchanged.
        viewEvents.add(RxBus.listen(String::class.java).subscribe { data ->
            if(data=="card"){
                adapter_lesson!!.isGrid = false
                lesson_list!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                lesson_list!!.invalidate()
            }else{
                adapter_lesson!!.isGrid = true
                lesson_list!!.layoutManager = GridLayoutManager(context, 2)
                lesson_list!!.invalidate()
            }
        })
  

    }
    override fun onDestroyView() {
        super.onDestroyView()
        viewEvents.clear()
    }

    override fun onRefresh() {
         RxBus.listen(MessageEvent::class.java).subscribe { event ->
            if (event.action == 1) {
                day = event.message.toString()
                day = String.format(day!!, formatted)
             
            }
        }
        // Swipe refresh reloads from the first page using the current day and filters.
        loadLessons()
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from the viewer, so the first page is fetched
        // again each time.
        loadLessons()
    }
    private fun loadLessons() {
        mPigination = Pigination()

        lessonsModel.clear()
        adapter_lesson!!.notifyDataSetChanged()

        lessonsModel.add(LessonModel(type = "loader"))
        // The loader row was just added at index 0, so this test passes and the request is sent.
        if ((lessonsModel[0].type == "loader") || (lessonsModel.size == 0)) {
            // mURL!! throws if the "url" argument was null. The curriculum falls back to -2 when
            // none is selected.
            mPresenter!!.getLessons(
                mPigination!!,
                mSelectedSubCategory.toString(), mURL!!, mOpenBy, common.selectedChild,
                curriculumsidSelected ?: -2, day!!
            )
        }
    }
    @SuppressLint("ResourceAsColor")
    override fun initListiner() {
        requireView().findViewById<LinearLayout>(R.id.filter_Btn).setOnClickListener(View.OnClickListener {
            categoryBottomSheetFrg.newInstance("HOME").show(getChildFragmentManager(), "HOME")
        })

        requireView().findViewById<ImageButton>(R.id.grid_btn).setOnClickListener(View.OnClickListener {
            // Grid mode: the active button is tinted colorPrimaryDark and the other colorPrimary,
            // and the card button below does the reverse.
            adapter_lesson!!.isGrid = true
            lesson_list!!.layoutManager = GridLayoutManager(context, 2)
            lesson_list!!.invalidate()
            requireView().findViewById<ImageButton>(R.id.card_btn).setColorFilter(resources.getColor(R.color.colorPrimary))
            requireView().findViewById<ImageButton>(R.id.grid_btn).setColorFilter(resources.getColor(R.color.colorPrimaryDark))
        })
        requireView().findViewById<ImageButton>(R.id.card_btn).setOnClickListener(View.OnClickListener {
            adapter_lesson!!.isGrid = false
            lesson_list!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            lesson_list!!.invalidate()
            requireView().findViewById<ImageButton>(R.id.grid_btn).setColorFilter(resources.getColor(R.color.colorPrimary))
            requireView().findViewById<ImageButton>(R.id.card_btn).setColorFilter(resources.getColor(R.color.colorPrimaryDark))
        })
    }

    override fun initUi() {
        // A parent with no child chosen (selectedChild 0) gets a one-time showChildList event
        // instead of a child name, and the loader row is dropped.
        if (common.selectedChild == 0 && userConfig.utype == "parent") {
            if (showBottomSheet) {
                EventBus.getDefault().post(MyBusEvent("showChildList","showChildList", RemoteMessage(Bundle())))
                hideLoaderCell()
                showBottomSheet = false
            }
        } else if (common.selectedChildInfo != null) {
            requireView().findViewById<TextView>(R.id.childName_txt).text = common.selectedChildInfo!!.fullname
        }
        // These starting tints differ from the colors the grid/card buttons apply after a tap.
        requireView().findViewById<ImageButton>(R.id.grid_btn).setColorFilter(resources.getColor(R.color.textColorLink))
        requireView().findViewById<ImageButton>(R.id.card_btn).setColorFilter(resources.getColor(R.color.appOrange))


        if (common.selectedChild == 0) {
            requireView().findViewById<View>(R.id.childInfo_container).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.childInfo_container).visibility = View.VISIBLE
        }

    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
        if (parentFragment != null){
            // Both casts throw ClassCastException unless the parent fragment, or the activity when
            // there is no parent, implements onScrollCollection.
            scrollDelegate = parentFragment as onScrollCollection
        }else{
            scrollDelegate = context as onScrollCollection
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    @Subscribe
    fun onEvent(event: MyBusEvent) {
        if (event.target == "selectChild") {

            loadLessons()
            requireView().findViewById<TextView>(R.id.childName_txt).text = common.selectedChildInfo!!.fullname
            requireView().findViewById<View>(R.id.childInfo_container).visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    fun initScroll(){
        // Local flag captured by the listener. scrollDown is posted only on the first downward
        // movement after an upward one, and scrollUp only on the reverse, so events fire on
        // direction changes and not on every frame.
        var scrollUp: Boolean = true
        lesson_list!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    // GridLayoutManager extends LinearLayoutManager, so this cast works in both
                    // card and grid modes.
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    val firstVisibleItem = layoutManager!!.findFirstVisibleItemPosition()
                    val lastVisibleItem = layoutManager!!.findLastVisibleItemPosition()
                    val totalItemCount = layoutManager!!.itemCount
                    if (dy > 0) {
                        if (scrollUp) {
                            scrollUp = false
                            scrollDelegate!!.didScrollToBottom()
                            EventBus.getDefault().post(MyBusEvent("scrollDown","scrollDown", RemoteMessage(Bundle())))
                        }
                    } else if (dy < 0) {
                        if (!scrollUp) {
                            scrollUp = true
                            EventBus.getDefault().post(MyBusEvent("scrollUp","scrollUp", RemoteMessage(Bundle())))
                        }
                    }
                    val visibleCount: Int = lastVisibleItem - firstVisibleItem
                    // Load the next page when the end of the list is within 15 items
                    if (firstVisibleItem + visibleCount + 15 >= totalItemCount) {
                        // isLoading stays true from here until one of the did* callbacks clears
                        // it, so there is only one page request at a time.
                        if (!mPigination!!.isLoading) {
                            if (mPigination!!.isMore) {
                                mPigination!!.update()
                                mPresenter!!.getLessons(mPigination!!, mSelectedSubCategory.toString(), mURL!!, childID = common.selectedChild,
                                    curriculumsid = curriculumsidSelected ?: -2, day = day!!)
                                mPigination!!.isLoading = true
                            }
                        }
                    }
                } catch (e: Exception) {
                  
                }
            }
        })


    }
    /**
     * Placeholders are removed before the page is appended. isMore stays true, so scrolling may
     * ask for more until didMore reports the end. Errors are only logged, which may leave
     * isLoading set.
     */
    override fun didGetLessonSuccess(response: LessonCollectionParser) {
        try {
            mSwipeRefreshLayout!!.isRefreshing = false
            hideLoaderCell()
            lessonsModel.addAll(response!!.data)
            mPigination!!.isMore = true
            adapter_lesson!!.notifyDataSetChanged()
            mPigination!!.isLoading = false
        }catch (e:Exception){
            Log.d("apiExepction inside",e.toString())
        }
    }
    /**
     * Rows already loaded are kept. isMore is untouched, so a later scroll can retry the page.
     */
    override fun didGetLessonFail(msg: String) {
        mSwipeRefreshLayout!!.isRefreshing = false
        mPigination!!.isLoading = false
        hideLoaderCell()
        adapter_lesson!!.notifyDataSetChanged()
    }

    /**
     * Marks the end of the results, which stops scroll paging. An "empty" row is added only when
     * pagination is still at from 0, meaning the first page returned nothing.
     */
    override fun didMore() {
        mSwipeRefreshLayout!!.isRefreshing = false
        hideLoaderCell()
        mPigination!!.isLoading = false
        mPigination!!.isMore = false
        if(mPigination!!.from == 0){
            lessonsModel.add(LessonModel(type = "empty"))
            adapter_lesson!!.notifyDataSetChanged()
        }
  
    }

    /**
     * After the placeholders are removed, an "empty" row is added only if no lessons remain, so
     * earlier pages stay visible.
     */
    override fun didEmpty() {
        mSwipeRefreshLayout!!.isRefreshing = false
        hideLoaderCell()
        mPigination!!.isLoading = false
        mPigination!!.isMore = false
        if (lessonsModel.size == 0) {
            lessonsModel.add(LessonModel(type = "empty"))
        }
        adapter_lesson!!.notifyDataSetChanged()
    }

    fun hideLoaderCell() {
        // Walks backward so that removeAt does not shift indices still to be visited. Example:
        // [loader, A, empty] loses index 2, keeps A, then loses index 0, leaving [A]. It does not
        // notify the adapter; callers do that.
        for (index in lessonsModel.size - 1 downTo 0) {
            if (lessonsModel[index].type == "loader" ||
                lessonsModel[index].type == "empty") {
                lessonsModel.removeAt(index)
            }
        }
    }
    override fun onItemChildClicked(position: Int) {
     
    }

    override fun onItemClicked(position: Int) {

    }

    override fun onSelectLesson(position: Int) {
        // Connectivity is checked before opening the viewer; when offline, an error message is
        // shown instead.
        InternetCheck(object : InternetCheck.Consumer {
            override fun didConnected() {
                val intent = Intent(getActivity(),viewer::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // position indexes lessonsModel directly, and the whole LessonModel is passed as
                // the extra under CODE_EXTRA_VIEWR.
                intent.putExtra(common.CODE_EXTRA_VIEWR, lessonsModel[position])
                startActivity(intent) 
            }
            override fun didNotConnected() {
                Alert.instance.showMessageError(getActivity()!!, getString(R.string.no_internet_msg))
            }
        })
     
       
    }
    companion object {
        @JvmStatic
        fun newInstance(param1:String,param2:String,param4: AssignmentsModel.Data,param3:String="-1") =
            lessons_frg().apply {
                arguments = Bundle().apply {
                    putString("title", param1)
                    putString("url", param2)
                    putString("open_by", param3)
                    putParcelable("category_id",param4)
                }
            }
    }

    /**
     * Resets pagination and shows the loader the same way loadLessons does, then requests with the
     * chosen filters.
     */
    override fun didSelectCategory(categoryModelSelected: CategoryModel, subCategoryIndex: Int) {
        mSwipeRefreshLayout!!.isRefreshing = false
        mPigination = Pigination()
        lessonsModel.clear()
        lessonsModel.add(LessonModel(type = "loader"))
        adapter_lesson!!.notifyDataSetChanged()

        // -3 selects the whole category: the curriculum filter returns to -2 and the request is
        // sent without a curriculumsid.
        if (subCategoryIndex == -3) {
            curriculumsidSelected = -2
            mSelectedCategory = -2
            mSelectedSubCategory = categoryModelSelected.id
            // The loader row was just added, so this condition holds and the request is sent.
            if (lessonsModel[0].type == "loader" || lessonsModel.size == 0) {
                mPresenter!!.getLessons(mPigination!!, mSelectedSubCategory.toString(), mURL!!, childID = common.selectedChild, day = day!!)
            }
        } else {
            Log.d("lesson_frg", "dy +" + subCategoryIndex)
            if (lessonsModel[0].type == "loader" || lessonsModel.size == 0) {
                mSelectedCategory = -5
            }
            // subCategoryIndex must be a valid position in subCategory, or the lookup throws. The
            // chosen curriculumsid is also kept for later scroll pages and reloads.
            curriculumsidSelected =
                categoryModelSelected.subCategory[subCategoryIndex].curriculumsid
            mSelectedSubCategory = categoryModelSelected.id
            mPresenter!!.getLessons(
                mPigination!!,
                categoryModelSelected.id.toString(), mURL!!, childID = common.selectedChild,
                curriculumsid = categoryModelSelected.subCategory[subCategoryIndex].curriculumsid,
                day = day!!
            )

        }

        // The filter label is set to the chosen category's title whichever branch ran.
        mCategoryNameFilter_txt!!.text = categoryModelSelected.title
    }


}
