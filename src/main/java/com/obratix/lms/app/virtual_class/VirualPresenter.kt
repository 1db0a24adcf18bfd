/*
 * Loads one page of virtual classes for a day and category and hands the Gson-parsed
 * VirtualCollectionParser to the delegate. The request holds the Pigination range, an optional
 * child id, the day, the category id and the UI language. Each failure kind goes to
 * didGetVirtualFail with a message; NoMore also calls didEmpty, which lets the fragment show a
 * single "empty" row. Set delegate before calling.
 */
package com.obratix.lms.app.virtual_class

import android.content.Context

import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common

import org.json.JSONObject

class VirualPresenter(var mContext:Context){

    var delegate: VirualDelegate? = null
    var mLoginDomain=""
    var language=""

    /**
     * childID defaults to 0 and id to an empty string; the fragment supplies both.
     */
    fun getVirtualClass( pigination: Pigination,childID: Int=0, day: String, id: String = "") {

        val map = mutableMapOf<String, Any>()
        // Both bounds are sent as strings taken from the Pigination object.
        map["from"] = "${pigination.from}"
        map["to"] =  "${pigination.to}"
        // A childID of 0 leaves "childid" out of the request entirely, and any other value is sent
        // as text.
        if (childID!=0)    map["childid"] = "$childID"
        map["day"] = day
        map["category_id"] = id
        map["lang"] =common.langUI

        serverManager.callApi(
            mContext,
            HttpMethod.GET,
            UrlAPIs.instance.virtualClass,
            map,
            object : callBackApi {
                override fun SUCCESS(json: String) {

                    val obj = JSONObject(
                        json.toString()
                    )
                    // Gson maps the body onto VirtualCollectionParser, whose data list replaces
                    // the fragment's rows in didGetVirtualSuccess.
                    val parser =
                        common.parserJson.fromJson(obj.toString(), VirtualCollectionParser::class.java)

                    delegate!!.didGetVirtualSuccess(parser)
                }
                override fun JSON(data: JSONObject, api: ApiModel?) {}

                override fun ERROR(msg: String) {

                    delegate!!.didGetVirtualFail(msg)


                }

                override fun FAILER(msg: String) {

                    delegate!!.didGetVirtualFail(msg)
                }

                override fun EMPTY(result: Boolean) {
                    delegate!!.didGetVirtualFail("Empty")
                }

                override fun NO_INTERNET() {
                    // The text comes from string resources, so it follows the app's locale rather
                    // than the server.
                    delegate!!.didGetVirtualFail(mContext.getResources().getString(R.string.no_internet_msg))
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didGetVirtualFail(msg)
                }

                override fun NoMore(msg: String) {
                    delegate!!.didGetVirtualFail(msg)
                    delegate!!.didEmpty()
                }
            }
        )

    }
}
