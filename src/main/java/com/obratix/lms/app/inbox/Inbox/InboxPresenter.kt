/*
 * Loads inbox data for the chat screens. inboxUserTap and getSearchUserChat build a paged query,
 * with search adding the typed word, and both go through listUsers. listUsers calls
 * serverManager.callApi with GET and maps each outcome to the InboxDelegate set by setDelegate.
 * isHaveNewMessages stands apart: it fetches the unread count and forwards the raw result to a
 * plain CallBack, such as ChatBadgeCallBack, without touching the delegate.
 */
package com.obratix.lms.app.inbox.Inbox

import android.content.Context
import android.util.Log
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common
import org.json.JSONObject

class InboxPresenter(var mContext: Context) {
    /**
     * Set through setDelegate before listing, because listUsers' callbacks use it with !!.
     */
    private var delegate: InboxDelegate? = null

    fun setDelegate(delegate: InboxDelegate) {
        this.delegate = delegate
    }

    fun inboxUserTap(pigination: Pigination) {
        val map = mutableMapOf<String, Any>()
        // from and to come from the Pigination window and are sent as strings.
        map.put("from", pigination.from.toString())
        map.put("to", pigination.to.toString())
        map.put("lang", common.langUI)
        listUsers(UrlAPIs.instance.listUserChat, map)
    }

    fun getSearchUserChat(pigination: Pigination, word: String) {
        val map = mutableMapOf<String, Any>()
        map.put("from", pigination.from.toString())
        map.put("to", pigination.to.toString())
        // The search text is sent under word, alongside the same paging and language keys as the
        // plain listing.
        map.put("word", word)
        map.put("lang", common.langUI)
        listUsers(UrlAPIs.instance.searchUserChat, map)
    }

    /**
     * Shared by listing and search, so both report through the same delegate methods.
     */
    private fun listUsers(url: String, map: MutableMap<String, Any>) {
        serverManager.callApi(mContext, HttpMethod.GET, url, map,
            object : callBackApi {
                override fun NO_INTERNET() {
                    delegate!!.didInboxGetFail(mContext.resources.getString(R.string.no_internet_msg))
                }
                override fun SUCCESS(response: String) {
                    // A body that is not a JSON object, or that fails to map, is only logged, and
                    // the delegate gets no call for that request.
                    try {
                        val jsonObject = JSONObject(response)
                        val parserModel = common.parserJson.fromJson<InboxUserCollectionParser>(jsonObject.toString(),
                            InboxUserCollectionParser::class.java)
                        delegate!!.didInboxGetSuccess(parserModel)
                    } catch (e: Exception) {
                        Log.d("apiExepction", e.toString())
                    }
                }
                override fun FAILER(msg: String) {
                    delegate!!.didInboxGetFail(msg)
                }
                // The more flag is ignored, and every empty response becomes didEmpty.
                override fun EMPTY(more: Boolean) {
                    delegate!!.didEmpty()
                }
                // The end of the list becomes didMore, not a failure.
                override fun NoMore(msg: String) {
                    delegate!!.didMore()
                }
                override fun JSON(json: JSONObject, api: ApiModel?) {
                }
                override fun ERROR(msg: String) {
                    delegate!!.didInboxGetFail(msg)
                }
                override fun ERROR_MSG(msg: String) {
                    delegate!!.didInboxGetFail(msg)
                }
            })
    }

    /** The unread count for the chat tab's badge, handed to [callBack]. */
    fun isHaveNewMessages(context: Context, callBack: CallBack) {
        val map = mutableMapOf<String, Any>()
        map.put("lang", common.langUI)
        // Uses the given context, not mContext, both for the call and for the no-internet text.
        serverManager.callApi(context, HttpMethod.GET, UrlAPIs.instance.userChat, map,
            object : callBackApi {
                override fun SUCCESS(response: String) = callBack.SUCCESS(response)
                override fun NO_INTERNET() = callBack.ERROR(context.resources.getString(R.string.no_internet_msg))
                override fun FAILER(msg: String) = callBack.ERROR(msg)
                // An empty response is passed on as ERROR with an empty message; with
                // ChatBadgeCallBack, any ERROR leaves the badge as it was.
                override fun EMPTY(more: Boolean) = callBack.ERROR("")
                override fun NoMore(msg: String) = callBack.ERROR(msg)
                override fun JSON(json: JSONObject, api: ApiModel?) {}
                override fun ERROR(msg: String) = callBack.ERROR(msg)
                override fun ERROR_MSG(msg: String) = callBack.ERROR(msg)
            })
    }
}
