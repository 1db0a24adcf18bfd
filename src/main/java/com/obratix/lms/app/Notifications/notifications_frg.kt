package com.obratix.lms.app.Notifications

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.Base.baseFragment
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.Helper.SpacesItemDecoration
import com.obratix.lms.app.Lessons.LessonNotification
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.adapter.Notification_adapter
import com.obratix.lms.app.splash.common

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

import timber.log.Timber

class notifications_frg : baseFragment(), Notification_adapter.OnItemClickedDelegate, NotificationDelegate {
    var notification_list: RecyclerView? = null
    var mPresenter: NotificationPresenter? = null
    var adapter_notification: Notification_adapter? = null
    var notifModel: ArrayList<NotificationsModel.Data> = ArrayList()


    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }

        mPigination = Pigination()
        mPigination!!.step = 10
        // The adapter is built over notifModel; the list is changed in place and then announced
        // with notifyDataSetChanged.
        adapter_notification = Notification_adapter(notifModel, context!!)

        mPresenter = NotificationPresenter(context!!)
        mPresenter!!.delegate = this
        adapter_notification!!.onClick = this

    }

    override fun onResume() {
        super.onResume()
        // Hide the notification badge
        EventBus.getDefault().post(MyBusEvent("", "notificationBadgeHide", RemoteMessage(Bundle())))
    }

    override fun onStart() {
        // Registration is paired with onStop so no events reach this fragment while it is stopped.
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadnotifications()
        initScroll()
    }

    @Subscribe
    fun onEvent(event: MyBusEvent) {
        if (event.target == "notificationBadgeShow") {
            // EventBus delivers a plain @Subscribe on the posting thread, so the reload is moved
            // to the UI thread, where the adapter is touched.
            activity!!.runOnUiThread {
                loadnotifications()
            }
        }

    }

    /**
     * A reload starts paging again from a fresh Pigination and empties the list first, so new rows
     * never mix with rows from the previous pass.
     */
    private fun loadnotifications() {
        mPigination = Pigination(step = 10)
        notifModel!!.clear()
        adapter_notification!!.notifyDataSetChanged()
        mPresenter!!.refreshNotification(mPigination!!)
        // Marks the first page as in flight so the scroll listener does not ask for more while it
        // is pending.
        mPigination!!.isLoading = true
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_notifications_frg, container, false)
        setupAppBar(view)
        notification_list = view.findViewById(R.id.notif_lst)
        notification_list!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        val spaceInPixel = resources.getDimensionPixelSize(R.dimen.cell_lesson_inset)
        notification_list!!.addItemDecoration(SpacesItemDecoration(spaceInPixel))
        notification_list!!.adapter = adapter_notification
        EventBus.getDefault().post(MyBusEvent("", "hidenotification", RemoteMessage(Bundle())))
        return view
    }

    private fun setupAppBar(v: View) {
        val toolbar = v.findViewById(R.id.toolbar) as Toolbar
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        toolbar.title = ""
        (toolbar.findViewById(R.id.toolbar_title) as TextView).text =  getString(R.string.notification)
        (toolbar.findViewById(R.id.toolbar_ics) as ImageView).setImageResource(R.drawable.ic_notif)
        (toolbar.findViewById(R.id.toolbar_ics) as ImageView).setColorFilter(ContextCompat.getColor(activity!!, R.color.appColor), android.graphics.PorterDuff.Mode.SRC_IN)

    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement OnFragmentInteractionListener, or attaching fails with an
        // exception.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                notifications_frg().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }

    override fun onSelectNotifItem(position: Int) {
        val n: NotificationsModel.Data = notifModel!![position]
        var m_url = UrlAPIs.instance.lessons
        // Targets 1 to 4 pick the endpoint; any other value keeps the lessons URL set above.
        when (n.target) {
            1 -> {
                m_url = UrlAPIs.instance.lessons
            }
            2 -> {
                m_url = UrlAPIs.instance.quizzes
            }
            3 -> {
                m_url = UrlAPIs.instance.homework
            }
            4 -> {
                m_url = UrlAPIs.instance.vc
            }
        }
        // Opens nothing when lms serializes to an empty list; otherwise its "id" becomes the card
        // id passed to LessonNotification.
        if (!n.lms.toString().equals("[]")) {
            val jsonResponse = JSONObject(common.parserJson.toJson(n.lms))
            Log.d("parserJson",jsonResponse.optString("id") );
            var viewcardId = jsonResponse.optString("id")
            Log.d("notifications_frg",jsonResponse.optString("id") );
                val i = Intent(context, LessonNotification::class.java)
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                i.putExtra(common.CODE_EXTRA_M_URL, m_url)
                i.putExtra(common.CODE_EXTRA_VIEWR_CARD_ID, viewcardId)
                startActivity(i)



        }

    }

    private var mPigination: Pigination? = null
    fun initScroll() {
        var scrollUp: Boolean = true
        notification_list!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    val layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager
                    val firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    val visibleItemCount = layoutManager.findLastVisibleItemPosition() - firstVisibleItem;
                    val totalItemCount = layoutManager.getItemCount();

                    // scrollUp records the last direction, so scrollDown and scrollUp are each
                    // posted once per change of direction, not on every scroll step.
                    if (dy > 0) {
                        if (!scrollUp) {
                        } else {
                            scrollUp = false
                            EventBus.getDefault().post(MyBusEvent("scrollDown", "scrollDown",RemoteMessage(Bundle())))
                        }
                    } else if (dy < 0) {
                        if (!scrollUp) {
                            scrollUp = true
                            EventBus.getDefault().post(MyBusEvent("scrollUp", "scrollUp",RemoteMessage(Bundle())))
                        } else {

                        }
                    }
                    //===========Scroll listener to get more data=====
                    if (firstVisibleItem + visibleItemCount + 5 >= totalItemCount) {
                        Log.d("NotificationTest", "isLoading : " + mPigination!!.isLoading);
                        Log.d("NotificationTest", "isMore : " + mPigination!!.isMore);
                        // isLoading keeps repeated scroll callbacks from sending a second request
                        // before the current page reports back.
                        if (!mPigination!!.isLoading) {
                            if (mPigination!!.isMore) {
                                mPigination!!.update()

                                mPresenter!!.refreshNotification(mPigination!!)
                                mPigination!!.isLoading = true
                            }
                        }
                    }
                } catch (ex: java.lang.Exception) {
                }
            }
        })
    }

    override fun didGetNotificationSuccess(response: NotificationsModel) {
        hideLoaderCell()
        notifModel.addAll(response.data)
        // Any page that arrives allows further paging; paging stops only through didEmpty or
        // didMore.
        mPigination!!.isMore = true
        adapter_notification!!.notifyDataSetChanged()
        mPigination!!.isLoading = false

    }

    override fun didGetNotificationFail(msg: String) {
        try {
            // Only the flag is reset, so a later scroll can retry the same page.
            mPigination!!.isLoading = false

            activity!!.runOnUiThread {
                adapter_notification!!.notifyDataSetChanged()
            }
        } catch (ex: Exception) {
            Timber.d(ex)
        }
    }

    override fun didEmpty() {
        hideLoaderCell()
        mPigination!!.isLoading = false
        mPigination!!.isMore = false
        // The "empty" placeholder is added only when nothing is shown, so rows from earlier pages
        // stay visible; hideLoaderCell removes it on the next result.
        if (notifModel.size == 0)
            notifModel.add(NotificationsModel.Data(type = "empty"))
        activity!!.runOnUiThread {
            adapter_notification!!.notifyDataSetChanged()
        }
    }

    override fun didMore() {
        hideLoaderCell()

        mPigination!!.isLoading = false
        mPigination!!.isMore = false

        // The list is redrawn here only for the first page.
        if (mPigination!!.from == 0) {
            adapter_notification!!.notifyDataSetChanged()
        } else {

        }
    }

    fun hideLoaderCell() {
        //This removes the loader and empty cells
        for (i in notifModel!!.size - 1 downTo 0) {
            if (notifModel!!.get(i).type == "loader" || notifModel!!.get(i).type == "empty") {
                notifModel!!.removeAt(i)
            }
        }
    }
}
