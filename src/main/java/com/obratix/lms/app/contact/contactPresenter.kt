/*
 * Fetches the about-us contact details in the UI language and passes them to the delegate set by
 * setDelegate. The response text is mapped straight onto aboutusModel and reported with
 * didGetSuccess. Every other callBackApi outcome, including empty and no-more, is reported with
 * didGetEmailFail.
 */
package com.obratix.lms.app.contact

import android.content.Context
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common
import org.json.JSONObject

class contactPresenter(var mContext: Context) {

    /**
     * Must be set before getInfoTab's response arrives, because each callback uses it with !!.
     */
    private var delegate: contactUsDelegate? = null

    fun setDelegate(delegate: contactUsDelegate) {
        this.delegate = delegate
    }

    fun getInfoTab() {
        val params = mutableMapOf<String, Any>()
        params["lang"] = common.langUI

        serverManager.callApi(mContext, HttpMethod.GET, UrlAPIs.instance.aboutus, params, object : callBackApi {
            override fun SUCCESS(jsonObject: String) {
                val model = common.parserJson.fromJson(jsonObject, aboutusModel::class.java)
                delegate!!.didGetSuccess(model)
            }

            override fun ERROR(msg: String) {
                delegate!!.didGetEmailFail(msg)
            }

            override fun FAILER(msg: String) {
                delegate!!.didGetEmailFail(msg)
            }

            override fun EMPTY(result: Boolean) {
                // An empty response reports the fixed text "Empty" as its failure message.
                delegate!!.didGetEmailFail("Empty")
            }

            override fun NO_INTERNET() {
                delegate!!.didGetEmailFail(mContext.resources.getString(R.string.no_internet_msg))
            }

            override fun ERROR_MSG(msg: String) {
                delegate!!.didGetEmailFail(msg)
            }

            override fun NoMore(msg: String) {
                delegate!!.didGetEmailFail(msg)
            }

            // The JSON callback is left unused here.
            override fun JSON(jsonObject: JSONObject, api: ApiModel?) {
            }
        })
    }
}
