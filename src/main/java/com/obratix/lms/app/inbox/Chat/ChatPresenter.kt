/*
 * Sends chat requests to the server and reports each outcome to an InboxDelegate. listChatBubbles
 * fetches a page of messages with a GET and parses the reply into BubblesChatCollectionParser.
 * sendMessage POSTs one message and parses the reply into a ChatMessageModel. No internet,
 * failures, errors and parse exceptions all go to didChatGetFail, and empty or no-more replies go
 * to didEmpty or didMore.
 */
package com.obratix.lms.app.inbox.Chat

import android.content.Context
import android.util.Log
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common
import org.json.JSONObject

 class ChatPresenter (var mContext:Context) {
    /**
     * Set this before calling either request, because every callback dereferences it with !! and a
     * null delegate throws when the reply arrives.
     */
    var delegate:InboxDelegate? = null
    /**
     * The from and to bounds come from the Pigination object and are sent as strings; with
     * defaults to "1" when the caller passes no partner.
     */
    fun listChatBubbles (pigination:Pigination, with :String = "1"){
        val map = mutableMapOf<String, Any>()
        map.put("from", pigination.from.toString())
        map.put("to", pigination.to.toString())
        map.put("with",with.toString())
        // Both requests send the current interface language so the server can localise its reply.
        map.put("lang",common.langUI)
        serverManager.callApi(mContext,
            HttpMethod.GET, UrlAPIs.instance.listChat, map,
            object : callBackApi {
                override fun NO_INTERNET() {
                    // The message is resolved from resources through mContext, so the context must
                    // still be valid when the callback runs.
                    delegate!!.didChatGetFail(mContext.resources.getString(R.string.no_internet_msg))
                }
                override fun SUCCESS(response: String) {
                    try {
                        // The body is parsed into a JSONObject first, so malformed JSON throws
                        // here and is reported through the catch below before Gson sees it.
                        val jsonObject = JSONObject(response.toString())
                        val parserModel  = common.parserJson.fromJson<BubblesChatCollectionParser>(jsonObject.toString(),BubblesChatCollectionParser::class.java)
                        delegate!!.didChatGetSuccess(parserModel)
                    }catch (e:Exception){
                        Log.d("apiExepction", e.toString())
                        // The raw exception text is what the delegate receives as its failure
                        // message.
                        delegate!!.didChatGetFail(e.toString())
                    }

                }
                override fun FAILER(msg: String) {
                    delegate!!.didChatGetFail(msg)
                }
                override fun EMPTY(more: Boolean) {
                    // The more flag is not passed on, so the delegate learns only that the result
                    // was empty.
                    delegate!!.didEmpty()
                }
                override fun NoMore(msg: String) {
                    delegate!!.didMore()
                }
                override fun JSON(json: JSONObject, api: ApiModel?) {
                }
                override fun ERROR(msg: String) {
                     delegate!!.didChatGetFail(msg)
                }
                override fun ERROR_MSG(msg: String) {
                    delegate!!.didChatGetFail(msg)
                }
            })
    }
     /**
      * text defaults to an empty string, which is still sent in the request map.
      */
     fun sendMessage (with :String = "1",text :String = ""){
         val map = mutableMapOf<String, Any>()
         map.put("with",with.toString())
         map.put("text",text.toString())
         map.put("lang", common.langUI)
         serverManager.callApi(mContext,
             HttpMethod.POST, UrlAPIs.instance.sendChatMessage, map,
             object : callBackApi {
                 override fun NO_INTERNET() {
                     delegate!!.didChatGetFail(mContext.resources.getString(R.string.no_internet_msg))
                 }
                 override fun SUCCESS(response: String) {
                     try {
                         val jsonObject = JSONObject(response.toString())
                         // The whole reply is read as a single ChatMessageModel, so the sent
                         // message must be at the top level of the JSON.
                         val parserModel  = common.parserJson.fromJson<ChatMessageModel>(jsonObject.toString(),
                             ChatMessageModel::class.java)
                         delegate!!.didSendMessageSuccess(parserModel)
                     }catch (e:Exception){
                         Log.d("apiExepction", e.toString())
                         delegate!!.didChatGetFail(e.toString())
                     }

                 }
                 override fun FAILER(msg: String) {
                     delegate!!.didChatGetFail(msg)
                 }
                 override fun EMPTY(more: Boolean) {
                     // An empty reply to a send is reported through the same didEmpty callback as
                     // an empty list.
                     delegate!!.didEmpty()
                 }
                 override fun NoMore(msg: String) {
                     delegate!!.didMore()
                 }
                 override fun JSON(json: JSONObject, api: ApiModel?) {
                 }
                 override fun ERROR(msg: String) {
                     delegate!!.didChatGetFail(msg)
                 }
                 override fun ERROR_MSG(msg: String) {
                     delegate!!.didChatGetFail(msg)
                 }
             })
     }


}
