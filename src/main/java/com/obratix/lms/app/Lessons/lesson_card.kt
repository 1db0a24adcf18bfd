/*
 * Shows one day's lessons in a list and opens the viewer for a tapped lesson. onCreate reads the
 * URL and opener id from the intent extras and sets the day to today. It then wires the adapter,
 * presenter and toolbar and calls loadLessons, which shows a "loader" placeholder row and asks the
 * presenter for lessons. The presenter answers through the delegate callbacks, which strip
 * placeholder rows before adding results or an "empty" row. The adapter is built on lessonsModel
 * itself, so every change to that list is followed by notifyDataSetChanged.
 */
package com.obratix.lms.app.Lessons

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.MessageEvent
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.Helper.RxBus
import com.obratix.lms.app.Helper.SpacesItemDecoration
import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.Lesson_adapter
import com.obratix.lms.app.inbox.Inbox.BaseFunctions
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.viewer.viewer
import io.reactivex.disposables.Disposable
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class lesson_card : BaseActivity(), LessonDelegate, Lesson_adapter.OnItemClickedDelegate, BaseFunctions {


    var mPresenter: LessonPresenter? = null
    var adapter_lesson: Lesson_adapter? = null
    var lessonsModel = ArrayList<LessonModel>()
    private var mPigination: Pigination? = null
    private var day: String? = null
    private var mURL: String? = null
    private var mOpenBy: String = ""
    private var dayEvents: Disposable? = null
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun initUi() {

    }

    override fun initListiner() {

    }

    /**
     * Formats dates as a four-digit year, month and day joined by hyphens; onCreate uses it for
     * the starting day sent to the presenter.
     */
    val formatted = DateTimeFormatter.ofPattern("yyyy-MM-dd")!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_card)
        val bundle = intent.extras
        if (bundle != null) {
            mURL = bundle.getString(common.CODE_EXTRA_M_URL)
            // The !! throws if the extras are present but lack the opener id.
            mOpenBy = bundle.getString(common.CODE_EXTRA_VIEWR_CARD_ID)!!
            day = LocalDate.now().format(formatted)

            // Only events with action 1 change the day. The new value is used by the next
            // loadLessons call; the handler does not reload by itself. The subscription is kept so
            // onDestroy can dispose it.
            dayEvents = RxBus.listen(MessageEvent::class.java).subscribe { event: MessageEvent ->
                if (event.action == 1) {
                    day = event.message.toString()
                    day = String.format(day!!, formatted)
                }
            }

        }

        // The adapter is given the same list object, so edits to lessonsModel show up only after a
        // notify call.
        adapter_lesson = Lesson_adapter(lessonsModel, this)
        adapter_lesson!!.setOnClickSchedule(this)

        mPigination = Pigination()
        mPresenter = LessonPresenter(this)
        mPresenter!!.delegate = this
        mPresenter!!.language = getCurrentLanguage().toString()
        val layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false)
        (findViewById<View>(R.id.lesson_list) as RecyclerView).layoutManager = layoutManager
        val spaceInPixel = resources.getDimensionPixelSize(R.dimen.cell_lesson_inset)
        (findViewById<View>(R.id.lesson_list) as RecyclerView).addItemDecoration(SpacesItemDecoration(spaceInPixel))
        (findViewById<View>(R.id.lesson_list) as RecyclerView).adapter = adapter_lesson

        val toolbar = findViewById<Toolbar>(R.id.app_bar_white)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.elevation = 10f


       title=""

        loadLessons()
        initListiner()
        initUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        dayEvents?.dispose()
    }

    private fun loadLessons() {
        // A fresh Pigination on each load restarts paging, and the callbacks update this object's
        // flags.
        mPigination = Pigination()

        // Clearing and adding the loader row leaves it at index 0, so the request below is sent on
        // every call.
        lessonsModel.clear()
        adapter_lesson!!.notifyDataSetChanged()
        lessonsModel.add(LessonModel(type = "loader"))
        if (lessonsModel[0].type == "loader" || lessonsModel.size == 0)
            // mURL and day are set only when the intent had extras, so the !! calls here throw if
            // it had none.
            mPresenter!!.getLessons(mPigination!!,"-2",mURL!!,mOpenBy,common.selectedChild,-2,day!!)
    }

    /**
     * Any exception while adding the results is caught and dropped, which leaves the loading flag
     * as it was.
     */
    override fun didGetLessonSuccess(response: LessonCollectionParser) {
        try {
            hideLoaderCell()
            lessonsModel.addAll(response.data)
            mPigination!!.isMore = true
            adapter_lesson!!.notifyDataSetChanged()
            mPigination!!.isLoading = false

        }catch (e:Exception){
        }
    }

    /**
     * A failure is shown the same way as an empty result.
     */
    override fun didGetLessonFail(msg: String) {
        mPigination!!.isLoading = false
        adapter_lesson!!.notifyDataSetChanged()
        didEmpty()
    }

    override fun didEmpty() {
        hideLoaderCell()
        mPigination!!.isLoading = false
        mPigination!!.isMore = false
        // The "empty" row is added only when no real lessons remain after the placeholders are
        // removed.
        if (lessonsModel.size == 0)
            lessonsModel.add(LessonModel(type = "empty"))
        adapter_lesson!!.notifyDataSetChanged()
    }


    override fun didMore() {
        hideLoaderCell()
        mPigination!!.isLoading = false
        mPigination!!.isMore = false
        // A from value of 0 means the first page, so "no more" there shows the "empty" row.
        if (mPigination!!.from == 0) {
            lessonsModel.add(LessonModel(type = "empty"))
            adapter_lesson!!.notifyDataSetChanged()
        }
    }

    // Removes the placeholder "loader" and "empty" rows from the list
    fun hideLoaderCell() {
        // The loop runs backwards so removeAt does not shift rows not yet checked. With [lesson,
        // loader, empty], i=2 and then i=1 are removed, and the lesson at i=0 stays.
        val s = lessonsModel.size
        for (i in s - 1 downTo 0) {
            if (lessonsModel[i].type == "loader" || lessonsModel[i].type == "empty")
                lessonsModel.removeAt(i)
        }
    }


    /**
     * position indexes lessonsModel directly, so it must match the adapter's current rows.
     */
    override fun onSelectLesson(position: Int) {
        val intent = Intent(this, viewer::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(common.CODE_EXTRA_VIEWR, lessonsModel[position])
        startActivity(intent)

    }


}
