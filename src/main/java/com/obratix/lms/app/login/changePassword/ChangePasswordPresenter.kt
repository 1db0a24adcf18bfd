/*
 * Wraps the change-password API call. It builds the POST parameters from its arguments plus the
 * current UI language, sends them through serverManager.callApi, and reports the result to the
 * delegate. Success ignores the response body, and the JSON callback does nothing. Every
 * failure-type callback ends in didChangePasswordFail with a message. The delegate must be set
 * before a response comes back, because each callback dereferences it with !!.
 */
package com.obratix.lms.app.login.changePassword

import android.content.Context
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common
import org.json.JSONObject

class ChangePasswordPresenter(var mContext: Context) {

    var delegate: ChangePasswordDelegate? = null
    var mLoginDomain:String = ""

    init {
        this.mLoginDomain = ""
    }

    ///Sends the password change request to the server
    fun ChangePasswordTap(old:String,new:String,rNew:String,user_id: String,status:String = "0",code:String = "") {

        // status is "0" for the forgot-password flow, where user_id and code come from the
        // confirmed email model. It is "1" for the profile flow, where code stays at its default
        // of "".
        val params = mutableMapOf<String, Any>()
        params["oldpws"] = old
        params["npws"] = new
        params["cpws"] = rNew
        params["user_id"] = user_id
        params["status"] = status
        params["code"] = code
        // The server receives the UI language with each request.
        params["lang"] = common.langUI


        serverManager.callApi(mContext, HttpMethod.POST, UrlAPIs.instance.changePassword, params, object : callBackApi {
            override fun SUCCESS(jsonObject: String) {

                delegate!!.didChangePasswordSuccess()
            }

            override fun ERROR(error: String) {
                delegate!!.didChangePasswordFail(error)
            }

            override fun FAILER(error: String) {
                delegate!!.didChangePasswordFail(error)
            }

            override fun JSON(jsonObject: JSONObject, api:ApiModel?) {
            }

            // An empty result is reported with the literal text "Empty" rather than a localized
            // string.
            override fun EMPTY(result: Boolean) {
                delegate!!.didChangePasswordFail("Empty")
            }

            override fun NO_INTERNET() {
                // Only the no-connection case uses a localized message. Every other failure passes
                // the server's text through unchanged.
                delegate!!.didChangePasswordFail(mContext.resources.getString(R.string.no_internet_msg))
            }

            override fun ERROR_MSG(message: String) {
                delegate!!.didChangePasswordFail(message)
            }

            override fun NoMore(result: String) {
                delegate!!.didChangePasswordFail(result)
            }
        })
    }
}
