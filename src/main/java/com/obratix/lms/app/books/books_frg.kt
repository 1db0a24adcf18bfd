/*
 * Shows a paged list of books in a RecyclerView that switches between a two-column grid and a
 * single-column list, filtered by category, sub-category and the selected child. loadBooks,
 * didSelectCategory and the scroll listener each reset or advance a Pigination and call
 * BooksPresenter.getBooks. Replies come back through the BooksDelegate callbacks, which strip
 * placeholder rows, append data and notify the adapter. lessonsModel holds real books mixed with
 * placeholder rows typed "loader" and "empty". EventBus events are received only between onStart
 * and onStop, and changes in scroll direction are posted to the bus and reported to the parent
 * fragment.
 */
package com.obratix.lms.app.books

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.Base.baseFragment
import com.obratix.lms.app.Helper.Alert
import com.obratix.lms.app.Helper.InternetCheck
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.Helper.SpacesItemDecoration
import com.obratix.lms.app.Lessons.showBottomSheet
import com.obratix.lms.app.Lessons.onScrollCollection
import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.books_adapter
import com.obratix.lms.app.category.CategoryModel
import com.obratix.lms.app.category.categoryBottomSheetFrg
import com.obratix.lms.app.child.ChildBottomSheetFrg
import com.obratix.lms.app.inbox.Inbox.BaseFunctions
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import com.obratix.lms.app.viewer.viewer

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class books_frg : baseFragment(), BooksDelegate, books_adapter.OnItemClickedDelegate, BaseFunctions, categoryBottomSheetFrg.Listener, categoryBottomSheetFrg.CategoryInterface, ChildBottomSheetFrg.Listener, SwipeRefreshLayout.OnRefreshListener {
    private var listener: OnFragmentInteractionListener? = null
    private var mTitle: String? = null
    private var mURL: String? = null
    private var mCategoryNameFilter_txt: TextView? = null
    var lesson_list: RecyclerView? = null
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    private var mPigination: Pigination? = null
    var mPresenter: BooksPresenter? = null
    var adapter_lesson: books_adapter? = null
    /**
     * Book rows plus placeholder rows: "loader" while a request is pending, "empty" when nothing
     * came back. It is handed to the adapter, and each change is followed by notifyDataSetChanged.
     */
    var lessonsModel: ArrayList<BooksModel> = arrayListOf()
    /**
     * -2 stands for no category chosen, so the first load sends "-2" to the presenter.
     */
    private  var mSelectedCategory: Int = -2
    /**
     * Same -2 default as the category; later set to a sub-category's curriculumsid.
     */
    private  var mSelectedSubCategory: Int = -2
    var scrollDelegate: onScrollCollection?=null
    var curriculumsidSelected: Int? = null
    /**
     * newInstance always supplies this, with "-1" as the default.
     */
    private var mOpenBy: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and with it the loaded rows and selected filters, across
        // configuration changes.
        retainInstance = true
        if (arguments != null) {
            mTitle = arguments!!.getString("title")
            mURL = arguments!!.getString("url")
            mOpenBy = this.arguments!!.getString("open_by")!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_books_frg, container, false)
        // A new adapter is built on every view creation, but it always receives the same
        // lessonsModel list.
        adapter_lesson = books_adapter(lessonsModel, context!!)
        adapter_lesson!!.setOnClickBook(this)
        mPigination = Pigination()
        mPresenter = BooksPresenter(context!!)
        mPresenter!!.setDelegate(this)
        lesson_list = view.findViewById(R.id.lesson_list)
        // Starts as a vertical list; onViewCreated then swaps in a two-column grid.
        lesson_list!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.cell_lesson_inset)
        lesson_list!!.addItemDecoration(SpacesItemDecoration(spacingInPixels))
        lesson_list!!.adapter = adapter_lesson


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mCategoryNameFilter_txt = requireView().findViewById<TextView>(R.id.filter)
        mCategoryNameFilter_txt!!.text = resources.getString(R.string.all)
        loadBooks()

        initListiner()
        initUi()
        initScroll()
        // Grid is the layout shown first, replacing the linear manager set in onCreateView.
        lesson_list!!.layoutManager = GridLayoutManager(context, 2)
        lesson_list!!.invalidate()
        mSwipeRefreshLayout = requireView().findViewById<View>(R.id.swipe_container) as SwipeRefreshLayout
        mSwipeRefreshLayout!!.setOnRefreshListener(this)
        mSwipeRefreshLayout!!.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark)
    }

    override fun onRefresh() {
        loadBooks()
    }

    /**
     * Starts over from the first page: new Pigination, cleared rows and a single "loader" row. A
     * request then goes out with the current category, sub-category, URL, open_by value and
     * selected child.
     */
    private fun loadBooks(){
        mPigination = Pigination()
        lessonsModel.clear()
        adapter_lesson!!.notifyDataSetChanged()
        lessonsModel.add(BooksModel(type = "loader"))
        if (lessonsModel.get(0)!!.type == "loader" || lessonsModel.size == 0) {
            mPresenter!!.getBooks(mPigination!!,mSelectedCategory.toString(), mURL!!,mOpenBy,common.selectedChild,mSelectedSubCategory)
        }
    }

    override fun initListiner() {
        requireView().findViewById<LinearLayout>(R.id.filter_Btn)
                .setOnClickListener {
                    // Opens the category picker inside childFragmentManager, so it is tied to this
                    // fragment's lifecycle.
                    val bottomSheet = categoryBottomSheetFrg.newInstance("HOME")
                    bottomSheet.show(childFragmentManager, "HOME")
                }

        // Switches the adapter to grid cells with two columns and highlights the grid button while
        // dimming the card button.
        requireView().findViewById<ImageButton>(R.id.grid_btn).setOnClickListener {
            adapter_lesson!!.setGrid(true)
            lesson_list!!.layoutManager = GridLayoutManager(context, 2)
            lesson_list!!.invalidate()
            requireView().findViewById<ImageButton>(R.id.card_btn).setColorFilter(resources.getColor(R.color.textColorLink))
            requireView().findViewById<ImageButton>(R.id.grid_btn).setColorFilter(resources.getColor(R.color.appOrange))

        }

        // Mirror of the grid handler: single-column list and card cells, with the card button
        // highlighted.
        requireView().findViewById<ImageButton>(R.id.card_btn).setOnClickListener {
            adapter_lesson!!.setGrid(false)
            lesson_list!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            lesson_list!!.invalidate()
            requireView().findViewById<ImageButton>(R.id.grid_btn).setColorFilter(resources.getColor(R.color.textColorLink))
            requireView().findViewById<ImageButton>(R.id.card_btn).setColorFilter(resources.getColor(R.color.appOrange))

        }
    }

    override fun initUi() {
        // A parent with no child selected (selectedChild 0) is asked once to pick one. The shared
        // showBottomSheet flag is cleared so the request is not posted again, and the loader row
        // is dropped from the list.
        if (common.selectedChild == 0 && userConfig.utype == "parent") {
            if (showBottomSheet) {
                EventBus.getDefault().post(MyBusEvent("showChildList", "showChildList", RemoteMessage(Bundle())))
                hideLoaderCell()
                showBottomSheet = false
            }
        } else if (common.selectedChildInfo != null) {
            requireView().findViewById<TextView>(R.id.childName_txt).text = common.selectedChildInfo!!.fullname
        }

        requireView().findViewById<ImageButton>(R.id.grid_btn).setColorFilter(resources.getColor(R.color.textColorLink))
        requireView().findViewById<ImageButton>(R.id.card_btn).setColorFilter(resources.getColor(R.color.appOrange))
        // The child name strip is hidden exactly when selectedChild is 0.
        if (common.selectedChild == 0) {
            requireView().findViewById<View>(R.id.childInfo_container).visibility = View.GONE

        } else {
            requireView().findViewById<View>(R.id.childInfo_container).visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.toolbar_title).text = resources.getString(R.string.book)
        requireView().findViewById<ImageView>(R.id.toolbar_ics).setImageResource(R.drawable.ic_books)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        }

        // The cast requires any parent fragment to implement onScrollCollection; otherwise
        // attaching throws ClassCastException.
        if (parentFragment != null){
            scrollDelegate = parentFragment as onScrollCollection
        }

    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentBooksInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String, param3: String = "-1") =
                books_frg().apply {
                    arguments = Bundle().apply {
                        putString("title", param1)
                        putString("url", param2)
                        putString("open_by", param3)
                    }
                }
    }



    @Subscribe
    fun onEvent(event: MyBusEvent) {
        // After a child is chosen, the list is reloaded for that child and its name is shown. This
        // requires common.selectedChildInfo to be set.
        if (event.target == "selectChild") {
            loadBooks()
            requireView().findViewById<TextView>(R.id.childName_txt).text = common.selectedChildInfo!!.fullname
            requireView().findViewById<View>(R.id.childInfo_container).visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so onEvent runs only while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Removes placeholder rows and appends the page. It sets isMore so scrolling may ask for the
     * next page, and clears isLoading. Any exception is only logged.
     */
    override fun didGetBooksSuccess(response: BooksCollectionParser) {
        try {
            mSwipeRefreshLayout!!.isRefreshing = false
            hideLoaderCell()

            lessonsModel.addAll(response.data)
            mPigination!!.isMore=true
            adapter_lesson!!.notifyDataSetChanged()
            mPigination!!.isLoading=false
        } catch (e: Exception) {
            Log.d("apiExepction inside",e.toString())
        }
    }

    /**
     * A failed request is handled like an empty result, so an "empty" row appears when no books
     * are loaded.
     */
    override fun didGetBooksFail(msg: String) {
        mSwipeRefreshLayout!!.isRefreshing = false
        mPigination!!.isLoading=false
        hideLoaderCell()
        adapter_lesson!!.notifyDataSetChanged()
        didEmpty()
    }

    /**
     * Marks that no further pages exist. An "empty" row is added only when mPigination.from is 0.
     */
    override fun didMore() {
        mSwipeRefreshLayout!!.isRefreshing = false
        hideLoaderCell()
        mPigination!!.isLoading=false
        mPigination!!.isMore=false
        if (mPigination!!.from == 0) {
            lessonsModel.add(BooksModel(type= "empty"))
            adapter_lesson!!.notifyDataSetChanged()
        }
    }

    /**
     * The "empty" row is added only if no books remain after placeholders are removed, so an empty
     * later page leaves the loaded books untouched.
     */
    override fun didEmpty() {
        mSwipeRefreshLayout!!.isRefreshing = false
        hideLoaderCell()
        mPigination!!.isLoading=false
        mPigination!!.isMore= false
        if (lessonsModel.size == 0) {
            lessonsModel.add(BooksModel(type= "empty"))
        }
        adapter_lesson!!.notifyDataSetChanged()
    }

    /**
     * Walks backward so removeAt never shifts an index not yet visited. For example, [book,
     * loader, empty] removes index 2, then 1, and keeps 0. It does not notify the adapter; callers
     * do that.
     */
    fun hideLoaderCell() {
        val size = lessonsModel.size
        for (i in size - 1 downTo 0) {
            if (lessonsModel.get(i)!!.type == "loader" || lessonsModel.get(i)!!.type == "empty") {
                lessonsModel.removeAt(i)
            }
        }
    }

    override fun onSelectBook(position: Int) {
        InternetCheck(object : InternetCheck.Consumer {
            override fun didConnected() {
                // A missing or blank book_url shows an error instead of opening the viewer.
                if (lessonsModel.get(position).book_url !="" && lessonsModel.get(position).book_url != null  ) {
                    // The whole BooksModel row is passed to the viewer as an extra, and the
                    // activity starts in a new task.
                    val intent = Intent(activity, viewer::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra(common.CODE_EXTRA_VIEWR, lessonsModel.get(position))
                    startActivity(intent)


                }else{
                    Alert.instance.showMessageError(activity!!, resources.getString(R.string.nobbook))
                }
            }

            override fun didNotConnected() {
                Alert.instance.showMessageError(activity!!, resources.getString(R.string.no_internet_msg))

            }
        })
    }

    override fun onItemClicked(position: Int) {

    }

    override fun onItemChildClicked(position: Int) {

    }


    /**
     * Like loadBooks, this resets the pages and shows a loader row before requesting. A
     * subCategoryIndex of -3 means the whole category is chosen; any other value indexes
     * categoryModelSelected.subCategory.
     */
    override fun didSelectCategory(categoryModelSelected: CategoryModel,subCategoryIndex:Int) {
        mSwipeRefreshLayout!!.isRefreshing = false
        mPigination = Pigination()
        lessonsModel.clear()
        lessonsModel.add(BooksModel(type = "loader"))
        adapter_lesson!!.notifyDataSetChanged()
        // Whole category: the sub-category filter goes back to -2 and the category id is kept for
        // later pages.
        if (subCategoryIndex == -3){
            curriculumsidSelected = -2
            mSelectedSubCategory = -2
            mSelectedCategory = categoryModelSelected.id
            if (lessonsModel.get(0)!!.type == "loader" || lessonsModel.size == 0) {
                mPresenter!!.getBooks(mPigination!!,categoryModelSelected.id.toString(), mURL!!, mOpenBy, selectedChild = common.selectedChild)

            }
        }else {
            Log.d("lesson_frg","dy +$subCategoryIndex")
            // With a sub-category, mSelectedCategory becomes -5 while this request still sends the
            // real category id. Later pages from scrolling send "-5" together with
            // mSelectedSubCategory. For example, with index 1 and a curriculumsid of 42, the next
            // page sends "-5" and 42.
            if (lessonsModel.get(0)!!.type == "loader" || lessonsModel.size == 0) {
                mSelectedCategory = -5
            }

            curriculumsidSelected = categoryModelSelected.subCategory.get(subCategoryIndex).curriculumsid
            mSelectedSubCategory = categoryModelSelected.subCategory.get(subCategoryIndex).curriculumsid
            mPresenter!!.getBooks(mPigination!!,categoryModelSelected.id.toString(), mURL!!, mOpenBy, selectedChild = common.selectedChild, subCategoryId = categoryModelSelected.subCategory.get(subCategoryIndex).curriculumsid )
        }
        // The filter label shows the chosen category's title, even when a sub-category was picked.
        mCategoryNameFilter_txt!!.text = categoryModelSelected.title
    }

    /**
     * The scroll listener reports only changes of direction, not every scroll step. It also loads
     * the next page near the end of the list.
     */
    fun initScroll() {
        // true while the list is scrolling up (or has not yet scrolled down)
        var checkScrollingUp = true
        lesson_list!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    // The cast also covers the grid mode, because GridLayoutManager extends
                    // LinearLayoutManager.
                    val manager = recyclerView.layoutManager as LinearLayoutManager?
                    val mTotalFirstItem = manager!!.findFirstVisibleItemPosition()
                    val mTotalVisibleItem = manager.findLastVisibleItemPosition() - mTotalFirstItem
                    val mTotalItemCount = manager.itemCount
                    // checkScrollingUp lives in this closure, so only the first downward move
                    // after an upward one notifies the parent and posts "scrollDown".
                    if (dy > 0) {
                        if (checkScrollingUp) {
                            checkScrollingUp = false
                            scrollDelegate!!.didScrollToBottom()
                            EventBus.getDefault().post(MyBusEvent("scrollDown", "scrollDown", RemoteMessage(Bundle())))
                        }
                    } else if (dy < 0) {
                        if (!checkScrollingUp) {
                            checkScrollingUp = true
                            EventBus.getDefault().post(MyBusEvent("scrollUp", "scrollUp", RemoteMessage(Bundle())))
                        }
                    }

                    // load the next page when within 15 items of the end
                    if (mTotalFirstItem + mTotalVisibleItem + 15 >= mTotalItemCount) {
                        if (!mPigination!!.isLoading && mPigination!!.isMore) {
                            // update advances the paging state before the request. isLoading then
                            // blocks further requests until a callback clears it.
                            mPigination!!.update()
                                mPresenter!!.getBooks(mPigination!!,mSelectedCategory.toString(), mURL!!, mOpenBy, selectedChild = common.selectedChild, subCategoryId = mSelectedSubCategory)

                            mPigination!!.isLoading=true
                        }
                    }
                } catch (ex: Exception) {

                }

            }
        })




    }
}
