/*
 * Fetches the user's info for the menu and reports the outcome to a MenuProfileDelegate. userInfo
 * sends a GET request with the UI language. On success it parses the payload, stores the avatar
 * and notifies the delegate. Every other callback except JSON is reported as a failure.
 */
package com.obratix.lms.app.menu

import android.content.Context

import com.obratix.lms.app.R
import com.obratix.lms.app.Helper.Common
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig

import org.json.JSONObject

var common = Common()

class Menu_presenter(var mContext: Context) {

    var mLoginDomain = ""
    // Must be set before userInfo's callbacks run: each callback uses it with !!, so a null
    // delegate throws NullPointerException.
    var delegate: MenuProfileDelegate? = null

    fun userInfo(){
        val params = mutableMapOf<String, Any>()
        params["lang"] = common.langUI
        serverManager.callApi(mContext, HttpMethod.GET, UrlAPIs.instance.userInfo, params, object : callBackApi {
            override fun SUCCESS(jsonObject: String) {
                // Round-trips through JSONObject, which throws JSONException if the payload is not
                // a JSON object.
                val dataObject = JSONObject(jsonObject.toString())
                val data = common.parserJson.fromJson<UserInfoModel.Data>(dataObject.toString(), UserInfoModel.Data::class.java)
                // Keep the user's avatar in the stored config
                userConfig.avatar = data.avatar
                // Runs after the avatar is stored, so the delegate already sees it in userConfig.
                this@Menu_presenter.delegate!!.didGetUserInfoSuccess(data)

            }

            override fun ERROR(msg: String) {
                this@Menu_presenter.delegate!!.didGetUserInfoFail(msg)
            }

            override fun FAILER(msg: String) {
                this@Menu_presenter.delegate!!.didGetUserInfoFail(msg)

            }

            override fun EMPTY(result: Boolean) {
                // Ignores the result flag and reports the fixed text "Empty".
                this@Menu_presenter.delegate!!.didGetUserInfoFail("Empty")

            }

            override fun NO_INTERNET() {
                this@Menu_presenter.delegate!!.didGetUserInfoFail(this@Menu_presenter.mContext.resources.getString(R.string.no_internet_msg))

            }

            override fun JSON(jsonObject: JSONObject, api: ApiModel?) {
            }

            override fun ERROR_MSG(msg: String) {
                this@Menu_presenter.delegate!!.didGetUserInfoFail(msg)

            }

            // Reports the message as a failure, then also calls didEmpty.
            override fun NoMore(msg: String) {
                this@Menu_presenter.delegate!!.didGetUserInfoFail(msg)
                this@Menu_presenter.delegate!!.didEmpty()

            }
        })

    }

}
