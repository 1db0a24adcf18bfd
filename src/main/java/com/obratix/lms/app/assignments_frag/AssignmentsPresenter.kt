/*
 * Requests the assignment schedule for one day and passes the outcome to a delegate. scheduleTap
 * builds a header map from the day, the UI language and the selected child, then sends a GET
 * through serverManager. On success the JSON body is parsed into AssignmentsModel; every other
 * callback except JSON reports a failure message instead. Every delegate call is forced non-null,
 * so the delegate must be set before any callback runs.
 */
package com.obratix.lms.app.assignments_frag

import android.content.Context
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common
import org.json.JSONObject

class AssignmentsPresenter (var mContext: Context) {
    var mLoginDomain:String=""
    /**
     * Receives every result of scheduleTap; a null here makes any callback throw.
     */
    var delegate: AssignmentsDelegate? = null
    fun scheduleTap(day:String) {

        // The request parameters travel in this header map rather than in the URL.
        val header = mutableMapOf<String, Any>()

        header["lang"] = common.langUI
        header["day"] = day
        // The child id is sent only for a nonzero selection: 0 omits it, while 5 adds the string
        // "5".
        if (common.selectedChild != 0) {
            header["childid"] = common.selectedChild.toString()
        }
        serverManager.callApi(mContext, HttpMethod.GET, UrlAPIs.instance.scheduleAssignment, header, object : callBackApi {

            override fun SUCCESS(jsonObject: String) {
                // Round-trips the body through JSONObject before Gson, which throws if the body is
                // not a valid JSON object.
                val jsnobject = JSONObject(jsonObject.toString())
                val getschedule = common.parserJson.fromJson(jsnobject.toString(), AssignmentsModel::class.java)
                delegate!!.didGetScheduleSuccess(getschedule)
            }

            override fun FAILER(msg: String) {
                delegate!!.didGetScheduleFail(msg)
            }

            // This raw JSON callback is ignored, so data reaches the delegate only through
            // SUCCESS.
            override fun JSON(jsonObject: JSONObject, api: ApiModel?) {

            }

            // An empty result is reported as a failure with the literal message "Empty".
            override fun EMPTY(result: Boolean) {
                delegate!!.didGetScheduleFail("Empty")
            }

            override fun NO_INTERNET() {
                delegate!!.didGetScheduleFail(mContext.resources.getString(R.string.no_internet_msg))
            }

            override fun ERROR(msg: String) {
                delegate!!.didGetScheduleFail(msg)
            }

            override fun ERROR_MSG(msg: String) {
                delegate!!.didGetScheduleFail(msg)
            }

            // Reports the message as a failure first, then signals an empty list.
            override fun NoMore(msg: String) {
                delegate!!.didGetScheduleFail(msg)
                delegate!!.didEmpty()
            }

        })
    }
}
