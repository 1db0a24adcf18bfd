/*
 * Shows a paged list of chat users and keeps it in step with the server. InboxPresenter fetches
 * pages, driven by the shared Pigination state (from, isLoading, isMore), and answers through the
 * InboxDelegate callbacks. Those callbacks fill inboxUserModel, which is the very list the adapter
 * displays, and then notify the adapter. The list can also hold placeholder rows of type "loader"
 * and "empty", which hideLoaderCell strips. A reload from the first page starts in onStart or on
 * an EventBus MyBusEvent, and scrolling near the end asks for the next page.
 */
package com.obratix.lms.app.inbox.Inbox

import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.iid.FirebaseInstanceId
import com.obratix.lms.app.Base.baseFragment
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.adapter.User_chat_adapter
import com.obratix.lms.app.inbox.Chat.Chatting
import com.obratix.lms.app.inbox.Search.Chat_search

import java.io.Serializable

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bundle keys written by newInstance and read back in onCreate into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * onAttach throws unless the host activity implements OnFragmentInteractionListener, so this
 * fragment can only live in such an activity.
 */
class inbox_frg : baseFragment(),InboxDelegate,BaseFunctions ,User_chat_adapter.OnItemClickedDelegate{

    private var mPresenter: InboxPresenter? = null
    var mAdapter: User_chat_adapter?=null
    /**
     * The adapter is built on this same list instance, so changing it in place and calling
     * notifyDataSetChanged is how rows reach the screen; assigning a new list here would leave the
     * adapter on the old one.
     */
    var inboxUserModel:ArrayList<UserChatModel> = ArrayList()
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var inboxUser_list:RecyclerView?=null

    private var mPigination: Pigination?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        mAdapter = User_chat_adapter(inboxUserModel,context!!)
        mAdapter!!.setOnClickSchedule(this)
        mPigination = Pigination()
        mPresenter = InboxPresenter(context!!)
        mPresenter!!.setDelegate(this)
        inboxUserModel.clear()
        // A "loader" row shows a loading cell until the first response arrives. A first-page
        // success clears it, and didMore or didEmpty remove it through hideLoaderCell.
        inboxUserModel.add(UserChatModel(type = "loader"))
        mPresenter!!.inboxUserTap(mPigination!!)



    }


    /**
     * With MAIN thread mode the handler runs on the UI thread. It only receives events between
     * onStart and onStop, while the fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MyBusEvent) {

        Log.d("busEvent inside inbox",event.data)

        // Setting from to 0 makes didInboxGetSuccess replace the list instead of appending to it.
        mPigination!!.from = 0

        inboxUserModel.clear()
        mPresenter!!.inboxUserTap(mPigination!!)

    }
    override fun initUi() {

    }

    override fun onStart() {
        super.onStart()

        Log.d("start again","start again")
        // The saved position is only used by didInboxGetSuccess when mJustRefresh is true, and the
        // next step sets it to false.
        saveScrollPotiiton()
        mPigination!!.from = 0
        mJustRefresh = false
        mPresenter!!.inboxUserTap(mPigination!!)
        // Registering here and unregistering in onStop keeps the pair balanced. EventBus throws if
        // the same subscriber registers twice without unregistering.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)

    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListiner()
        initUi()

        initScroll()
        setupAppBar()
        // Gets the instance ID token and sends it to the server. A failed task returns silently,
        // and the server's success or error result is ignored.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@OnCompleteListener
            }

            val token = task.result!!.token

            // If the fragment has been detached by the time the token arrives, context is null and
            // the upload is skipped.
            serverManager.refreshFireBaseKey(token,context ?: return@OnCompleteListener,object :CallBack{
                override fun SUCCESS(result: String) {

                }

                override fun ERROR(msg: String) {

                }

            })
        })

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootview =  inflater.inflate(R.layout.fragment_inbox_frg, container, false)

        inboxUser_list = rootview.findViewById(R.id.user_lst)
        inboxUser_list!!.adapter = mAdapter
        // The scroll listener, scrollTo and saveScrollPotiiton all cast this layout manager to
        // LinearLayoutManager.
        inboxUser_list!!.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        return rootview
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment inbox_frg.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            inbox_frg().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * This runs from onViewCreated, so view is non-null here.
     */
    override fun initListiner() {
        val searchBox_btn = view!!.findViewById<LinearLayout>(R.id.searchBox_btn)
        searchBox_btn.setOnClickListener { val intent = Intent(getActivity(), Chat_search::class.java)
            intent.flags = FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }


    private var mLastScrollPosition = 0
    private var mJustRefresh=false


    fun initScroll(){
        inboxUser_list!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Any exception in the paging check is swallowed, including a failed layout
                // manager cast.
                try {

                    val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                    // Example: first visible 10 and last visible 20 give 10 here and lookingFor
                    // 35. With 30 items, 35 >= 30 triggers a request, but only when no load is
                    // running and isMore is true.
                    val visibleItemCount = linearLayoutManager.findLastVisibleItemPosition() - firstVisibleItem
                    // request the next page once the end of the list is within 15 items
                    val lookingFor = firstVisibleItem + visibleItemCount + 15

                    if (lookingFor >= linearLayoutManager.itemCount) {
                        if (!mPigination!!.isLoading && mPigination!!.isMore) {
                            mPigination!!.update()
                            mPresenter!!.inboxUserTap(mPigination!!)

                        }
                    }

                } catch (e: Exception) {

                }
            }


        })

    }





    override fun onSelectUser(position: Int) {
        // The unread count is cleared on the local model before the chat opens. The model travels
        // as the "mSenderPerson" extra.
        inboxUserModel[position].counts = 0
        mAdapter!!.notifyDataSetChanged()
        val intent = Intent(getActivity(), Chatting::class.java)
        intent.flags = FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("mSenderPerson",inboxUserModel[position] as Serializable)
        startActivity(intent)

    }



    override fun didInboxGetSuccess(userChat: InboxUserCollectionParser) {

        try {
            // A first page replaces every row, placeholders included; later pages append.
            if (mPigination!!.from == 0) inboxUserModel.clear()

            // A null data field throws here. The catch logs it, and the rest of this block,
            // including the isLoading reset, is skipped.
            inboxUserModel.addAll(userChat.data!!)
            // isMore stays true after each page, so scrolling keeps requesting until didMore or
            // didEmpty turns it off.
            mPigination!!.isMore = true

            // The adapter notify runs on the UI thread in case the delegate is called from another
            // thread.
            activity!!.runOnUiThread {
                mAdapter!!.notifyDataSetChanged()
                // The flag is cleared after one restore so that later pages do not jump the list.
                if (mJustRefresh) {
                    scrollTo(mLastScrollPosition)
                    mJustRefresh = false
                }

            }




            mPigination!!.isLoading = false

        }catch (r:Exception){

            Log.d("apiExepction inside",r.toString())
        }



    }

    /**
     * Clearing isLoading lets the next scroll retry the request.
     */
    override fun didInboxGetFail(msg: String) {
        mPigination!!.isLoading = false
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * The server has no more pages. The "empty" row is added only when the first page (from 0) is
     * what returned nothing.
     */
    override fun didMore() {

        hideLoaderCell()
        mPigination!!.isLoading =false
        mPigination!!.isMore = false
        if (mPigination!!.from == 0){
            inboxUserModel.add(UserChatModel(type = "empty"))
            refreshData()
        }

    }

    /**
     * After the placeholders are removed, the "empty" row is added only if no user rows remain.
     */
    override fun didEmpty() {
        hideLoaderCell()
        mPigination!!.isLoading =false
        mPigination!!.isMore = false

        if (inboxUserModel.size == 0) {
            inboxUserModel.add(UserChatModel(type = "empty"))
        }

        refreshData()
    }



    /**
     * Looks the RecyclerView up by the same id that inboxUser_list was bound to in onCreateView.
     */
    fun scrollTo(to: Int) {
        val mRecyclerView = view!!.findViewById<RecyclerView>(R.id.user_lst)
        val linearLayoutManager = mRecyclerView!!.layoutManager as LinearLayoutManager
        linearLayoutManager.scrollToPosition(to)
    }


    /**
     * findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no row is
     * fully visible.
     */
    fun saveScrollPotiiton(){
        if (view!!.findViewById<RecyclerView>(R.id.user_lst) != null) {
            val mRecyclerView = view!!.findViewById<RecyclerView>(R.id.user_lst)
            val linearLayoutManager = mRecyclerView!!.layoutManager as LinearLayoutManager
            mLastScrollPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
        }

    }



    fun hideLoaderCell() {

        // Walking backwards keeps removeAt from shifting unvisited indices. For [loader, a,
        // empty], index 2 is removed, then 1 is kept, then 0 is removed, leaving [a].
        for (i in inboxUserModel.size - 1 downTo 0) {
            if (inboxUserModel[i].type == "loader" || inboxUserModel[i].type == "empty") {
                inboxUserModel.removeAt(i)
            }
        }

    }


    fun refreshData() {
        mAdapter!!.notifyDataSetChanged()
    }



    /**
     * The cast requires the host to be an AppCompatActivity. The default title is blanked so only
     * the custom toolbar_title text shows, and the icon is tinted appColor with SRC_IN.
     */
    private fun setupAppBar() {

        val appBarLayout = view!!.findViewById<AppBarLayout>(R.id.appBarLayout)
        val shadow = appBarLayout.findViewById<View>(R.id.shadow)
        shadow.visibility = View.GONE
        (activity as AppCompatActivity).setSupportActionBar(view!!.findViewById(R.id.toolbar))
        view!!.findViewById<Toolbar>(R.id.toolbar).title = ""
        view!!.findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.chat)
        view!!.findViewById<Toolbar>(R.id.toolbar).findViewById<ImageView>(R.id.toolbar_ics).setColorFilter(
            ContextCompat.getColor(activity!!, R.color.appColor), android.graphics.PorterDuff.Mode.SRC_IN
        )
    }



}
