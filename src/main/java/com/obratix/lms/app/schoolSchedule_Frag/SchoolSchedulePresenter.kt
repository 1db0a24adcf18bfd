/*
 * Fetches the school timetable for one day and hands the result to a delegate. scheduleTap builds
 * the query from the day plus the shared UI language and selected child, then issues a GET through
 * serverManager. On success the parsed model goes to the delegate; every error path passes a
 * message string to the failure method instead. The delegate must be assigned before the response
 * arrives.
 */
package com.obratix.lms.app.schoolSchedule_Frag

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

class SchoolSchedulePresenter(var mContext: Context) {
    var mLoginDomain = ""
     /**
      * Each callback dereferences this with !!, so it throws if still null when the response comes
      * back.
      */
     var delegate : SchoolScheduleDelegate?=null

    fun scheduleTap(day: String?){
        val params = LinkedHashMap<String, Any>()
        // A null day throws here, before any request is sent.
        params["day"] = day!!
        params["lang"] = common.langUI
        // Zero means no child is selected, so childid is left out; for example, selectedChild 42
        // sends "42".
        if (common.selectedChild != 0) params["childid"] = common.selectedChild.toString()
        serverManager.callApi(mContext, HttpMethod.GET, UrlAPIs.instance.schoolSchedule, params,object : callBackApi {
                override fun SUCCESS(jsonObject: String) {
                    // Malformed JSON throws in this constructor before the model parser is
                    // reached.
                    val rootObject = JSONObject(jsonObject.toString())
                    Log.d("RESPONSE" + "home/schedule", rootObject.toString())
                    val model : SchoolScheduleModel = common.parserJson.fromJson(rootObject.toString(),SchoolScheduleModel::class.java)
                    Log.d("RESPONSE" + "home/schedule", model.data.toString())

                    delegate!!.didGetScheduleSuccess(model)
                }

                override fun ERROR(msg: String) {
                    delegate!!.didGetScheduleFail(msg)

                }

                override fun FAILER(msg: String) {
                    delegate!!.didGetScheduleFail(msg)

                }

                override fun EMPTY(result: Boolean) {
                    // An empty response is reported as a failure with the fixed text "Empty".
                    delegate!!.didGetScheduleFail("Empty")

                }

                override fun NO_INTERNET() {
                    delegate!!.didGetScheduleFail(mContext.resources.getString(R.string.no_internet_msg))


                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didGetScheduleFail(msg)
                }

                // Unlike the other error paths, this one also reports emptiness, after the failure
                // call.
                override fun NoMore(msg: String) {
                    delegate!!.didGetScheduleFail(msg)
                    delegate!!.didEmpty()
                }

                // Left empty, so this callback never reaches the delegate.
                override fun JSON(jsonObject: JSONObject, api: ApiModel?) {}
            })
    }
}
