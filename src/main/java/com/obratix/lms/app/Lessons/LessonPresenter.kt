/*
 * Builds the query for a paged lesson request, sends it with serverManager to the given url, and
 * maps each callback outcome onto a LessonDelegate call. A successful body becomes a
 * LessonCollectionParser; every other outcome, an empty result included, goes to didGetLessonFail.
 * delegate must be set before getLessons, because each callback dereferences it with !!.
 */
package com.obratix.lms.app.Lessons

import android.content.Context

import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common

import java.util.LinkedHashMap

import org.json.JSONObject

class LessonPresenter(var mContext: Context) {
    var delegate: LessonDelegate? = null
    var mLoginDomain: String = ""
    var language = ""

    /**
     * Filters are sent only when they differ from their sentinels: category_id other than "-2",
     * "-5" or "", id other than "-1", nonzero childID, and curriculumsid other than -2; for
     * example, childID 0 omits childid.
     */
    fun getLessons(pigination: Pigination, category_id: String = "", url: String, id: String = "-1", childID: Int = 0, curriculumsid: Int = -2, day: String) {
        val map: MutableMap<String, Any> = LinkedHashMap<String, Any>()
        map["from"] = pigination.from.toString()
        map["to"] = pigination.to.toString()
        map["day"] = day
        if (category_id != "-2" && category_id != "-5" && category_id != "")
            map["category_id"] = category_id
        if (id != "-1")
            map["id"] = id
        if (childID != 0)
            map["childid"] = childID.toString()
        if (curriculumsid != -2)
            map["curriculumsid"] = curriculumsid.toString()
        map["lang"] = common.langUI
        serverManager.callApi(mContext, HttpMethod.GET, url, map, object : callBackApi {
            override fun JSON(jsonObject: JSONObject, api: ApiModel?) {}

            override fun SUCCESS(jsonObject: String) {
                // Parsing into a JSONObject first makes a body that is not a JSON object throw
                // before conversion.
                val obj: JSONObject = JSONObject(jsonObject.toString())
                val parser: LessonCollectionParser = common.parserJson.fromJson(obj.toString(), LessonCollectionParser::class.java)
                delegate!!.didGetLessonSuccess(parser)
            }

            override fun ERROR(msg: String) {
                delegate!!.didGetLessonFail(msg)
            }

            override fun FAILER(msg: String) {
                delegate!!.didGetLessonFail(msg)
            }

            override fun EMPTY(result: Boolean) {
                delegate!!.didGetLessonFail("Empty")
            }

            override fun NO_INTERNET() {
                delegate!!.didGetLessonFail(mContext.resources.getString(R.string.no_internet_msg))
            }

            override fun ERROR_MSG(msg: String) {
                delegate!!.didGetLessonFail(msg)
            }

            // Reports the message as a failure, then signals didEmpty.
            override fun NoMore(msg: String) {
                delegate!!.didGetLessonFail(msg)
                delegate!!.didEmpty()
            }
        })

    }

}
