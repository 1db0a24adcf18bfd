/*
 * Fetches the join path of one virtual class by id and the UI language, and hands the parsed
 * ClassModel.Data to the delegate. Every failure callback passes a message to didGetVirtualFail,
 * so in the fragment a failed join shows an alert while the list already holds classes. Set
 * delegate before calling getClassPath, because each callback dereferences it with !!.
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
import com.obratix.lms.app.splash.common

import org.json.JSONObject

class ClassPresenter(var mContext: Context) {

    var delegate: ClassDelegate? = null
    var mLoginDomain = ""
    var language = ""

    fun getClassPath(id: Int) {

        val map = mutableMapOf<String, Any>()
        map["id"] = id
        map["lang"] = common.langUI

        serverManager.callApi(
            mContext,
            HttpMethod.GET,
            UrlAPIs.instance.vc,
            map,
            object : callBackApi {
                override fun SUCCESS(jsonObject: String) {

                    // The body goes through JSONObject first, which throws a JSONException on text
                    // that is not a JSON object before Gson maps it.
                    val obj = JSONObject(
                        jsonObject.toString()
                    )
                    Log.d("JSON DATA 1", jsonObject.toString())
                    val responseJson =
                        common.parserJson.fromJson(obj.toString(), ClassModel.Data::class.java)
                    Log.d("JSON DATA", responseJson.toString())
                    delegate!!.didGetClassSuccess(responseJson)
                }

                override fun ERROR(msg: String) {

                    delegate!!.didGetVirtualFail(msg)


                }

                override fun JSON(jsonObject: JSONObject, api: ApiModel?) {}

                override fun FAILER(msg: String) {

                    delegate!!.didGetVirtualFail(msg)
                }

                override fun EMPTY(result: Boolean) {
                    // The boolean is ignored, and every EMPTY result reports the fixed text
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
                    // The message is reported first and then didEmpty runs, in the same order used
                    // by the other two presenters.
                    delegate!!.didGetVirtualFail(msg)
                    delegate!!.didEmpty()
                }
            }
        )

    }
}
