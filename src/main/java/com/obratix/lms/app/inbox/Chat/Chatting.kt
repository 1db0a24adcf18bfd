/*
 * Shows one chat conversation with the user passed in the launching intent, and keeps the
 * adapter's backing list in step with server results, sent messages and pushed messages.
 * ChatPresenter fetches pages and sends messages, then reports back through the InboxDelegate
 * callbacks here, which edit inboxUserModel and refresh the RecyclerView. Temporary "loader" and
 * "empty" rows share that list with real messages, and each callback strips them first.
 * Pigination's isLoading, isMore and isLoadingMore flags decide whether scrolling to the top asks
 * for an older page and whether a page is prepended or appended.
 */
package com.obratix.lms.app.inbox.Chat

import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.adapter.UserChatConversationAdapter
import com.obratix.lms.app.inbox.Inbox.UserChatModel
import com.obratix.lms.app.login.BaseFunctions

import kotlinx.android.synthetic.main.activity_chatting.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Chatting : BaseActivity(), BaseFunctions, InboxDelegate, UserChatConversationAdapter.OnItemClickedDelegate {
    override fun onSupportNavigateUp(): Boolean {
        hideKeyboard()
        finish()
        return true
    }

    private var mPresenter: ChatPresenter? = null
    private var mPigination: Pigination? = null
    /**
     * The adapter is built on this same list, so any change here shows only after
     * notifyDataSetChanged. Besides messages it may hold placeholder rows whose type is "loader"
     * or "empty".
     */
    var inboxUserModel: ArrayList<ChatMessageModel> = ArrayList()
    private var mSenderPerson: UserChatModel = UserChatModel()

    var mAdapter: UserChatConversationAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chatting)

        // The launching intent must carry a UserChatModel under "mSenderPerson". The cast throws
        // if it is absent, and the rest of the screen reads this model's user_id and fullname.
        mSenderPerson=intent.getSerializableExtra("mSenderPerson") as UserChatModel
        Log.d("mSenderPerson",mSenderPerson.avatar)

        mAdapter = UserChatConversationAdapter( inboxUserModel,baseContext,mSenderPerson)
        mAdapter!!.setOnClickBubbleChat(this)

        mPigination= Pigination()
        mPigination!!.to=20

        mPresenter= ChatPresenter(this)
        mPresenter!!.delegate=this

        // A loader row goes in before the first request, so a spinner shows until some delegate
        // callback calls hideLoaderCell.
        inboxUserModel.clear()
        inboxUserModel.add(0, ChatMessageModel(type = "loader"))
        mPresenter!!.listChatBubbles(mPigination!!,mSenderPerson.user_id.toString())

        chatList.adapter = mAdapter
        chatList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        mAdapter!!.notifyDataSetChanged()


        setActionBar()
        initListiner()
        initUi()
        initScroll()

        // The current Firebase instance token is sent to the server on every launch. A failed task
        // and both server callbacks are ignored, so nothing on screen depends on the result.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(object  : OnCompleteListener<InstanceIdResult>{
            override fun onComplete(task : Task<InstanceIdResult>) {
                if (!task.isSuccessful) {
                    return
                }
                // Get new Instance ID token
                val token = task.result!!.token
                serverManager.refreshFireBaseKey(token,this@Chatting,object : CallBack {
                    override fun ERROR(msg : String) {
                    }

                    override fun SUCCESS(result : String) {
                    }

                })
            }
        })


    }

    private fun setActionBar() {
        setSupportActionBar(findViewById<View>(R.id.app_bar_white) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        title=    mSenderPerson.fullname
    }

    override fun initListiner() {
        send_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v : View?) {
                // Blank input is ignored. The field is cleared at once, but the message joins the
                // list only when didSendMessageSuccess returns it.
                if(message_txt_send.text.length>0) {
                    mPresenter!!.sendMessage(mSenderPerson.user_id.toString(),message_txt_send.text.toString())
                    message_txt_send.setText("")
                    hideKeyboard()
                }
            }
        })

        message_txt_send.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v : View, hasFocus : Boolean) {
                if(!hasFocus){
                    hideKeyboard()
                }
            }
        }

        // Returning false leaves the touch unconsumed, so views under the content still get it
        // after the keyboard hides.
        findViewById<View>(android.R.id.content).setOnTouchListener (object : View.OnTouchListener{
            override fun onTouch(v : View?, event : MotionEvent?) : Boolean {
                hideKeyboard()
                return false
            }
        })

    }

    override fun initUi() {
        setActionBar()
        setMirrorRtl(R.drawable.ic_send,send_btn)
    }

    fun scrollTo(to:Int){
        (chatList.layoutManager as LinearLayoutManager).scrollToPosition(to)
    }


    private var mLastScrollPosition:Int=0
    /**
     * This is recorded just before an older page is requested. didChatGetSuccess scrolls back to
     * it.
     */
    fun saveScrollPotiiton(){
        mLastScrollPosition=(chatList.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
    }


    fun initScroll(){
        chatList.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView : RecyclerView, dx : Int, dy : Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                    // An older page is requested only when the top row is visible, no load is in
                    // flight and isMore still allows it. Any exception in here is swallowed.
                    if (layoutManager.findFirstVisibleItemPosition() == 0 && !mPigination!!.isLoading && mPigination!!.isMore) {
                        saveScrollPotiiton()
                        mPigination!!.update()
                        mPigination!!.isLoadingMore=true
                        mPresenter!!.listChatBubbles(mPigination!!,mSenderPerson.user_id.toString())
                    }
                }catch (e:Exception){

                }
            }
        })
    }


    /**
     * Builds a message from a push's data map. A missing key or a non-numeric id throws and is
     * swallowed, so that push is dropped silently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MyBusEvent) {
        try {
            Log.d("busEvent inside chat",event.data)
            var obj=ChatMessageModel()
            var data=event.remoteMessage!!.data
            obj.date=data["target"]!!
            obj.fulldate=data["created_at"]!!
            obj.date=data["date"]!!
            obj.message_id=data["message_id"]!!.toInt()
            obj.receiver=data["receiver"]!!.toInt()
            obj.sender=data["sender"]!!.toInt()
            obj.text=data["text"]!!
            // only a message of this conversation joins it
            if (obj.sender != mSenderPerson.user_id && obj.receiver != mSenderPerson.user_id) return
            inboxUserModel.add(obj)
            mPigination!!.isMore=true
            // The message is appended at the end and the list scrolls to its last index.
            runOnUiThread(object : Runnable{
                override fun run() {
                    mAdapter!!.notifyDataSetChanged()
                    scrollTo(inboxUserModel.size-1)
                }
            })

        }catch (e:Exception){

        }
    }

    override fun onStart() {
        super.onStart()
        // The subscription is held only between onStart and onStop, so pushes that arrive while
        // the screen is hidden are not added.
        EventBus.getDefault().register(this);
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this);
    }

    override fun onSelectItem(position : Int) {
        hideKeyboard()
    }

    /**
     * The returned message goes to the end after any placeholder rows are removed, so it becomes
     * the last row scrolled to.
     */
    override fun didSendMessageSuccess(chatModel : ChatMessageModel) {
        try {
            hideLoaderCell()
            inboxUserModel.add(chatModel)
            mPigination!!.isMore=true
            refreshData()
            mPigination!!.isLoading=false
            scrollTo(inboxUserModel.size-1)

        }
        catch (e:Exception){
            Log.d("apiExepction inside",e.toString())
        }
    }

    private var isFirstTime=true
    /**
     * With isLoadingMore set, the page is inserted at index 0 as older history. Otherwise it is
     * appended and the view jumps to the newest message. On the first result, isLoadingMore is
     * switched on, so every later page from scrolling is prepended.
     */
    override fun didChatGetSuccess(userChat : BubblesChatCollectionParser) {
        try {
            hideLoaderCell()
            if(mPigination!!.isLoadingMore) {
                inboxUserModel.addAll(0,userChat.data!!)
                refreshData()
                scrollTo(mLastScrollPosition)
            }else {
                inboxUserModel.addAll(userChat.data!!)
                refreshData()
                scrollTo(inboxUserModel.size - 1)
                // This event carries an empty Bundle. This activity is registered too, so its own
                // onEvent receives it, finds no "target" key and drops it in its catch.
                EventBus.getDefault().post(MyBusEvent("", "ResetChatBadge",
                    RemoteMessage(Bundle())))
            }
            if(mPigination!!.isLoadingMore) {
                // This keeps the reader on the message that was on top before the load. For
                // example, with 30 rows shown and 20 older ones inserted, index 20 is the former
                // first message.
                scrollTo(userChat.data!!.size)
                mPigination!!.isLoadingMore=false
            }

            if(isFirstTime){
                mAdapter!!.notifyDataSetChanged()
                scrollTo(inboxUserModel.size - 1)
                isFirstTime=false
                mPigination!!.isLoadingMore=true

            }

            mPigination!!.isLoading=false
            mPigination!!.isMore=true
        }catch (e:Exception){
            Log.d("apiExepction inside",e.toString())
        }
    }

    /**
     * A failed load clears isMore, so scrolling to the top requests nothing further.
     */
    override fun didChatGetFail(msg : String) {
        hideLoaderCell()
        mPigination!!.isLoading=false
        mPigination!!.isMore=false
        refreshData()
    }

    /**
     * The server has no further pages. The empty row is added only while from is still 0, which
     * means nothing was ever loaded.
     */
    override fun didMore() {
        hideLoaderCell()
        mPigination!!.isLoading=false
        mPigination!!.isMore=false
        if(mPigination!!.from==0){
            inboxUserModel.add(ChatMessageModel(type = "empty"))
            refreshData()
        }
    }

    /**
     * Every loader and empty row is removed, wherever it sits in the list.
     */
    fun hideLoaderCell(){
        // Walk backwards so removals don't shift the indices still to visit
        for(i in inboxUserModel.size-1 downTo 0){
            if(inboxUserModel[i].type.equals("loader") || inboxUserModel[i].type.equals("empty")) {
                inboxUserModel.removeAt(i)
            }
        }
    }


    /**
     * This replaces any placeholder with one empty row and stops further paging.
     */
    override fun didEmpty() {
        hideLoaderCell()
        inboxUserModel.add(ChatMessageModel(type = "empty"))
        refreshData()
        mPigination!!.isLoading=false
        mPigination!!.isMore=false
    }

    /**
     * When true, the next refreshData skips one adapter refresh and clears the flag.
     */
    private var mPreventReload= false

    fun refreshData(){
        if(mPreventReload){
            mPreventReload=false
            return
        }
        mAdapter!!.notifyDataSetChanged()
    }

}
