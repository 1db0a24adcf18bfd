/*
 * Searches chat users by the text in searchWord and lists the matches in a paged RecyclerView.
 * onCreate puts the shared inboxUserModel list into the adapter, adds a "loader" row and asks
 * InboxPresenter for the first page. The presenter replies through the InboxDelegate callbacks,
 * which edit that list and the Pigination flags. Each text change resets the paging and searches
 * again. Scrolling near the end asks for another page, and tapping a row opens Chatting for that
 * user.
 */
package com.obratix.lms.app.inbox.Search

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.Chat_user_search_adapter
import com.obratix.lms.app.inbox.Chat.Chatting
import com.obratix.lms.app.inbox.Inbox.BaseFunctions
import com.obratix.lms.app.inbox.Inbox.InboxDelegate
import com.obratix.lms.app.inbox.Inbox.InboxPresenter
import com.obratix.lms.app.inbox.Inbox.InboxUserCollectionParser
import com.obratix.lms.app.inbox.Inbox.UserChatModel
import kotlinx.android.synthetic.main.activity_chat_search.*
import java.io.Serializable

class Chat_search : BaseActivity(), BaseFunctions, InboxDelegate, Chat_user_search_adapter.OnItemClickedDelegate {
    /**
     * The adapter reads this same list instance, so it holds real users mixed with placeholder
     * rows whose type is "loader" or "empty".
     */
    var inboxUserModel = ArrayList<UserChatModel>()
    var inboxUser_list: RecyclerView? = null
    var mAdapter: Chat_user_search_adapter? = null
    private var mPigination: Pigination? = null

    private var mPresenter: InboxPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_search)
        // Each change to inboxUserModel must be followed by notifyDataSetChanged, because the
        // adapter keeps a reference to this list rather than its own copy.
        mAdapter = Chat_user_search_adapter(inboxUserModel, baseContext)
        mAdapter!!.setOnClickSchedule(this)
        mPigination = Pigination()

        mPresenter = InboxPresenter(this)
        mPresenter!!.setDelegate(this)
        inboxUserModel.clear()
        // The loader row is added before the first request so that something shows while the
        // callback is pending.
        inboxUserModel.add(UserChatModel(type = "loader"))
        mPresenter!!.getSearchUserChat(mPigination!!,searchWord.text.toString())
        inboxUser_list = findViewById(R.id.user_lst)
        inboxUser_list!!.adapter = mAdapter
        inboxUser_list!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        initListiner()
        initUi()
        initScroll()
        // Starts with the soft keyboard hidden, so the list is visible on entry.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        flip(back_btn, viewContainer)
    }

    override fun onDestroy() {
        super.onDestroy()
        hideKeyboard()
    }


    override fun onStart() {
        super.onStart()
        hideKeyboard()
    }

    override fun onResume() {
        flip(back_btn, viewContainer)
        super.onResume()
    }

    override fun initListiner() {
        flip(back_btn, viewContainer)
        back_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                hideKeyboard()
                onBackPressed()
            }
        })
        clear_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // setText also fires the TextWatcher in initUi, so a tap runs clearSearchList once
                // through the watcher and once more directly below.
                searchWord.setText("")

                clearSearchList()
            }
        })
        searchWord.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {

                // A key press produces both DOWN and UP events, and only UP searches, so one Enter
                // press sends one request. Returning true consumes the event.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event!!.action == KeyEvent.ACTION_UP) {
                        mPresenter!!.getSearchUserChat(mPigination!!,searchWord.text.toString())
                        hideKeyboard()
                        return true
                    }
                }
                return false
            }
        })
    }

    override fun initUi() {
        searchWord.inputType = InputType.TYPE_CLASS_TEXT
        searchWord.imeOptions = EditorInfo.IME_ACTION_GO
        searchWord.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every edit, so each typed character discards the current results and
                // restarts paging with the new text.
                clearSearchList()
            }
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

        })
    }

    /**
     * Resets paging to a fresh Pigination and replaces the list with a single loader row before it
     * sends the request.
     */
    private fun clearSearchList() {
        mPigination = Pigination()
        mPigination!!.isMore = true
        inboxUserModel.clear()
        inboxUserModel.add(UserChatModel(type = "loader"))
        mAdapter!!.notifyDataSetChanged()
        mPresenter!!.getSearchUserChat(mPigination!!,searchWord.text.toString())
        // Keeps the scroll listener from requesting another page until one of the delegate
        // callbacks clears isLoading.
        mPigination!!.isLoading = true // no next window until this one has come
    }
    fun initScroll() {
        inboxUser_list!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    val firstItemPosition = layoutManager!!.findFirstVisibleItemPosition()
                    // The arithmetic reduces to the last visible position plus 15. For example,
                    // with the last visible item at 30 and 40 items in the list, 45 >= 40, so a
                    // page is requested.
                    val lastVisiblePosition: Int = firstItemPosition + (layoutManager.findLastVisibleItemPosition() - firstItemPosition) + 15
                    // Request the next page when within 15 items of the end
                    if (lastVisiblePosition >= layoutManager.itemCount) {
                        // A request is made only when no load is in flight and the last callback
                        // left isMore true.
                        if (!mPigination!!.isLoading) {
                            if (mPigination!!.isMore) {
                                mPigination!!.update()
                                mPresenter!!.getSearchUserChat(mPigination!!,searchWord.text.toString())
                            }
                        }
                    }
                } catch (e: Exception) {

                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    override fun onSelectUser(position: Int) {
        val i = Intent(this, Chatting::class.java)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The chosen row is passed under the key "mSenderPerson". The index comes directly from
        // the adapter click.
        i.putExtra("mSenderPerson", inboxUserModel.get(position) as Serializable)
        startActivity(i)
    }

    /**
     * Removes every "loader" and "empty" row in place. After a removal i stays the same, because
     * the next item shifts into that index. For example, [loader, empty, user] becomes [user].
     */
    fun hideLoaderCell() {
        var count = inboxUserModel.size
        var i=0

        while (i < count) {
            if (inboxUserModel.get(i).type == "loader" || inboxUserModel.get(i).type == "empty") {
                inboxUserModel.removeAt(i)
                count--
            } else {
                i++
            }
        }

    }

    override fun didInboxGetSuccess(userChat: InboxUserCollectionParser) {
        try {
            // When from is 0 this is the first page, so the loader row and any old results are
            // replaced. Later pages are appended instead.
            if (mPigination!!.from == 0) inboxUserModel.clear()
            inboxUserModel.addAll(userChat.data!!)
            // isMore stays true here, so only didMore, didInboxGetFail or didEmpty end the paging.
            mPigination!!.isMore = true
            mAdapter!!.notifyDataSetChanged()
            mPigination!!.isLoading = false
        } catch (e: Exception) {
            (Log.d("apiExepction inside", e.toString()))
        }
    }

    override fun didInboxGetFail(msg: String) {
        // On failure, the placeholders are swapped for a single "empty" row and no further pages
        // are requested.
        mPigination!!.isLoading = false
        hideLoaderCell()
        inboxUserModel.add(UserChatModel(type = "empty"))
        mPigination!!.isMore = false

        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Called when there are no more pages to load. An "empty" row is shown only if this happens on
     * the first page, so results from earlier pages stay without a trailing marker.
     */
    override fun didMore() {
        hideLoaderCell()
        mPigination!!.isLoading = false
        mPigination!!.isMore = false
        if (mPigination!!.from == 0) {
            inboxUserModel.add(UserChatModel(type = "empty"))
        }
        mAdapter!!.notifyDataSetChanged()
    }

    override fun didEmpty() {
        // Drops every row, including any earlier results, and leaves a single "empty" row. Paging
        // then stops.
        inboxUserModel.clear()
        inboxUserModel.add(UserChatModel(type = "empty"))
        mAdapter!!.notifyDataSetChanged()
        mPigination!!.isLoading = false
        mPigination!!.isMore = false
    }


}
