/*
 * Posts an email address and the UI language to the reset-password endpoint, then routes each
 * server outcome to the delegate. Success replies are parsed into SendEmailModel. Every other
 * outcome except the JSON callback becomes a failure message string. The delegate must be assigned
 * before sendEmailTap runs, because the handlers force-unwrap it.
 */
package com.obratix.lms.app.login.sendEmail

import android.content.Context
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.splash.common
import org.json.JSONObject

class SendEmailPresenter(mContext: Context){

    var mContext = mContext

    var mLoginDomain : String = ""

    var delegate : SendEmailDelegate? = null

    fun sendEmailTap(email: String) {

        var body: MutableMap<String, Any> = mutableMapOf()

        body["email"] = email

        body["lang"] = common.langUI

        serverManager.callApi(mContext, HttpMethod.POST, UrlAPIs.instance.SendEmailResetPassword, body, object :
            callBackApi {
            override fun SUCCESS(jsonObject: String) {
                // The raw reply string is mapped onto SendEmailModel's id and code fields.
                var model = common.parserJson.fromJson(jsonObject.toString(), SendEmailModel::class.java)

                delegate!!.didSendEmailSuccess(model)
            }

            override fun ERROR(msg: String) {
                delegate!!.didSendEmailFail(msg)
            }

            override fun FAILER(msg: String) {
                delegate!!.didSendEmailFail(msg)
            }

            override fun EMPTY(result: Boolean) {
                // An empty result is reported with the literal text Empty, whatever the flag's
                // value.
                delegate!!.didSendEmailFail("Empty")
            }

            override fun NO_INTERNET() {
                // The no-connection case reads a localized message from resources, so mContext
                // must still be usable here.
                delegate!!.didSendEmailFail(mContext.resources.getString(R.string.no_internet_msg))
            }

            override fun ERROR_MSG(msg: String) {
                delegate!!.didSendEmailFail(msg)
            }

            override fun NoMore(msg: String) {
                delegate!!.didSendEmailFail(msg)
            }

            override fun JSON(jsonObject: JSONObject, api: ApiModel?) {

            }

            })

        }

    }
