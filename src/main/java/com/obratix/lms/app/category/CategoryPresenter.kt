/*
 * Fetches category and curriculum lists from the server and passes the results to a
 * CategoryDelegate. Each request builds a query map from shared `common` state (the selected child
 * and the UI language) and sends a GET through serverManager. The callback object then turns each
 * outcome into a delegate call. A successful response is parsed with common.parserJson into a
 * collection parser type, and every failure outcome ends in a fail callback.
 */
package com.obratix.lms.app.category

import android.content.Context

import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common

import org.json.JSONException
import org.json.JSONObject

class CategoryPresenter(var mContext: Context) {

    /**
     * Receives every result. It is dereferenced with !!, so it must be set before a response
     * arrives or the callback throws NullPointerException.
     */
    var delegate: CategoryDelegate? = null
    var mLoginDomain = ""


    fun categoryTap() {
        val map = mutableMapOf<String, Any>()
        // A selectedChild of 0 leaves out the childid key, so the request carries no child filter.
        if (common.selectedChild != 0) {
            map["childid"] = common.selectedChild.toString()
        }
        map["lang"] = common.langUI

        serverManager.callApi(
            mContext, HttpMethod.GET, UrlAPIs.instance.category, map,
            object : callBackApi {
                // The raw JSON callback does nothing, so only the SUCCESS string is used.
                override fun JSON(jsonObject: JSONObject, api: ApiModel?) {
                }

                @Throws(JSONException::class)
                override fun SUCCESS(jsonObject: String) {
                    // Malformed response text throws JSONException here, before the delegate is
                    // reached.
                    val obj = JSONObject(jsonObject.toString())
                    val parser = common.parserJson
                        .fromJson(
                            obj.toString(),
                            CategoryCollectionParser::class.java
                        )
                    delegate!!.didGetCategorySuccess(parser)
                }

                override fun ERROR(msg: String) {
                    delegate!!.didGetCategoryFail(msg)
                }

                override fun FAILER(msg: String) {
                    delegate!!.didGetCategoryFail(msg)
                }

                // Reports a failure with "Empty" first and then didEmpty, in that order. The
                // result flag is ignored.
                override fun EMPTY(result: Boolean) {
                    delegate!!.didGetCategoryFail("Empty")
                    delegate!!.didEmpty()
                }

                override fun NO_INTERNET() {
                    // The no-internet text comes from string resources, so the delegate gets a
                    // localized message.
                    delegate!!.didGetCategoryFail(mContext.resources.getString(R.string.no_internet_msg))
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didGetCategoryFail(msg)
                }

                override fun NoMore(msg: String) {
                    delegate!!.didGetCategoryFail(msg)
                    delegate!!.didEmpty()
                }
            })
    }

    /**
     * The index is never sent to the server. It is passed back unchanged in every callback so the
     * caller can match each response to its row.
     */
    fun subCategoryTap(category_id: Int, index: Int, asOutSource: Boolean = false) {
        val map = mutableMapOf<String, Any>()
        if (common.selectedChild != 0) {
            map["childid"] = common.selectedChild.toString()
        }
        // For example, category_id 12 sends "12", while -5 leaves out category_id entirely.
        if (category_id != -5) {
            map["category_id"] = category_id.toString() + ""
        }
        map["lang"] = common.langUI

        serverManager.callApi(
            mContext, HttpMethod.GET, UrlAPIs.instance.curriculums, map,
            object : callBackApi {
                override fun JSON(jsonObject: JSONObject, api: ApiModel?) {
                }

                @Throws(JSONException::class)
                override fun SUCCESS(jsonObject: String) {
                    val obj = JSONObject(jsonObject.toString())
                    val parser = common.parserJson
                        .fromJson(obj.toString(), SubCategoryCollectionParser::class.java)
                    delegate!!.didGetSubCategorySuccess(parser, index)
                }

                override fun ERROR(msg: String) {
                    delegate!!.didSubGetCategoryFail(msg, index)
                }

                override fun FAILER(msg: String) {
                    delegate!!.didSubGetCategoryFail(msg, index)
                }

                // Unlike categoryTap, this reports only a failure. didSubCategoryEmpty is called
                // only from NoMore.
                override fun EMPTY(result: Boolean) {
                    delegate!!.didSubGetCategoryFail("Empty", index)
                }

                override fun NO_INTERNET() {
                    delegate!!.didSubGetCategoryFail(
                        mContext.resources.getString(R.string.no_internet_msg),
                        index
                    )
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didSubGetCategoryFail(msg, index)
                }

                override fun NoMore(msg: String) {
                    delegate!!.didSubGetCategoryFail(msg, index)
                    delegate!!.didSubCategoryEmpty()
                }
            })
    }


}
