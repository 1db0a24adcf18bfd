/*
 * Fetches one page of notifications and reports the result to a delegate. refreshNotification
 * sends a GET request with the page bounds and the interface language. The anonymous callback
 * sends the outcome on. On success it parses the body into NotificationsModel and passes it to
 * didGetNotificationSuccess. Error, failure, empty, no-internet and message results call
 * didGetNotificationFail, and NoMore also calls didEmpty. The delegate must be set before the
 * call, because every callback uses it with !!.
 */
package com.obratix.lms.app.Notifications

import android.content.Context
import com.google.gson.JsonSyntaxException
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common

class NotificationPresenter(var mContext: Context) {
    var delegate: NotificationDelegate? = null
    var mLoginDomain: String = ""


    fun refreshNotification(pigination: Pigination) {

        // LinkedHashMap keeps the parameters in the order they are inserted.
        val map: MutableMap<String?, Any?> = LinkedHashMap()


        map["from"] = pigination.from.toString()
        map["to"] = pigination.to.toString()
        map["lang"] = common.langUI
        serverManager.callApi(mContext, HttpMethod.GET,
            UrlAPIs.instance.notificationsList,
            map, object : callBackApi {
                override fun SUCCESS(jsonObject: String) {
                    val lmsResponse = org.json.JSONObject(jsonObject.toString())
                    lmsResponse.optJSONObject("lms")
                    android.util.Log.d("refreshNotification", "${lmsResponse.getString("data")}")
                    try {
                        // The whole response body is parsed, not just its data field, using the
                        // shared Gson instance.
                        val apiResponse = common.parserJson.fromJson<NotificationsModel>(
                            lmsResponse.toString(),
                            NotificationsModel::class.java
                        )
                        android.util.Log.d("refreshNotification", "${apiResponse.data}")
                        android.util.Log.d("refreshNotification", "${apiResponse.data}")
                        delegate!!.didGetNotificationSuccess(apiResponse)



                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        delegate!!.didGetNotificationFail(e.toString())
                    }
                }

                override fun JSON(jsonObject: org.json.JSONObject, api: ApiModel?) {}
                override fun ERROR(msg: String) {
                    delegate!!.didGetNotificationFail(msg)
                }

                override fun FAILER(msg: String) {
                    delegate!!.didGetNotificationFail(msg)
                }

                // The result flag is ignored, and an empty response is reported as a failure with
                // the fixed text "Empty".
                override fun EMPTY(result: Boolean) {
                    delegate!!.didGetNotificationFail("Empty")
                }

                override fun NO_INTERNET() {

                    // The no-internet message comes from string resources, so it follows the app's
                    // locale.
                    delegate!!.didGetNotificationFail(mContext.resources.getString(R.string.no_internet_msg))
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didGetNotificationFail(msg)
                }

                override fun NoMore(msg: String) {
                    // The failure is reported first, then didEmpty, so the delegate sees both
                    // calls in that order.
                    delegate!!.didGetNotificationFail(msg)
                    delegate!!.didEmpty()
                }

            })
    }
}
