/*
 * Requests the children list from the server and passes the outcome to the delegate. ChildTap
 * sends a GET with the UI language, and serverManager calls one method of the callback object.
 * Success parses the body into a ChildCollectionParser, and the other outcomes are turned into
 * failure messages. The delegate must be set before ChildTap runs, because most callbacks
 * dereference it with !!.
 */
package com.obratix.lms.app.child

import android.content.Context
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common
import org.json.JSONObject

class ChildPresenter(var mContext: Context) {

    var delegate: ChildDelegate? = null

    fun ChildTap() {

        val params = LinkedHashMap<String, Any>()
        params["lang"] = common.langUI
        serverManager.callApi(
                mContext, HttpMethod.GET, UrlAPIs.instance.childs, params,
                object : callBackApi {
                    override fun SUCCESS(jsonObject: String) {
                        // The body is parsed into a JSONObject and serialized again before
                        // mapping, so malformed JSON throws here.
                        val response = JSONObject(jsonObject.toString())
                        val entity = common.parserJson.fromJson<ChildCollectionParser>(
                                response.toString(),
                                ChildCollectionParser::class.java
                        )
                        delegate!!.didGetChildSuccess(entity)
                    }

                    override fun FAILER(msg: String) {
                        delegate!!.didGetChildFail(msg)

                    }

                    override fun ERROR(msg: String) {
                        delegate!!.didGetChildFail(msg)
                    }

                    override fun NO_INTERNET() {
                        delegate!!.didGetChildFail(mContext.resources.getString(R.string.no_internet_msg))
                    }

                    override fun EMPTY(result: Boolean) {
                        // An empty result is reported as a failure with the literal message
                        // "Empty", not through didEmpty.
                        delegate!!.didGetChildFail("Empty")
                    }

                    override fun JSON(jsonObject: JSONObject, api: ApiModel?) {
                    }

                    override fun ERROR_MSG(msg: String) {
                        delegate!!.didGetChildFail(msg)
                    }

                    override fun NoMore(msg: String) {
                        delegate!!.didGetChildFail(msg)
                        // NoMore reports a failure first and then the empty state, in that order.
                        delegate!!.didEmpty()
                    }
                }
        )

    }

}
