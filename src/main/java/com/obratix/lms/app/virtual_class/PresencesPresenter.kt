/*
 * Records the user's attendance in a virtual class by sending its id to the presences endpoint
 * with a GET. A successful body is passed unparsed to didSetPresencesSuccess. Each failure kind is
 * passed to didGetVirtualFail, and NoMore also calls didEmpty. The fragment calls it only after a
 * class path has been opened. Set delegate first.
 */
package com.obratix.lms.app.virtual_class

import android.content.Context
import android.util.Log

import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager

import org.json.JSONObject

class PresencesPresenter(var mContext: Context) {

    var delegate: PresencesDelegate? = null
    var mLoginDomain = ""
    var language = ""

    fun setPresences(vc_id: Int) {

        val map = mutableMapOf<String, Any>()
        // Only the class id is sent; unlike the other two requests, this one adds no "lang" value.
        map["vc_id"] = vc_id

        serverManager.callApi(
            mContext,
            HttpMethod.GET,
            UrlAPIs.instance.presences,
            map,
            object : callBackApi {
                override fun SUCCESS(json: String) {

                    // Building the JSONObject throws a JSONException when the body is not a JSON
                    // object, so didSetPresencesSuccess is reached only for object bodies.
                    val obj = JSONObject(
                        json.toString()
                    )
                    Log.d("JSON DATA 1",json.toString())
                    delegate!!.didSetPresencesSuccess(json)
                }
                override fun JSON(data: JSONObject, api: ApiModel?) {}

                override fun ERROR(msg: String) {

                    delegate!!.didGetVirtualFail(msg)


                }

                override fun FAILER(msg: String) {

                    delegate!!.didGetVirtualFail(msg)
                }

                override fun EMPTY(result: Boolean) {
                    // The EMPTY flag is not read; every empty result becomes the fixed message
                    // "Empty".
                    delegate!!.didGetVirtualFail("Empty")
                }

                override fun NO_INTERNET() {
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
