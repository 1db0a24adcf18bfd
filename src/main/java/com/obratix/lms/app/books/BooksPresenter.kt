/*
 * Loads one page of books and hands the result to the delegate set by setDelegate. getBooks builds
 * the query from the pagination window, optional filters and the UI language, then calls
 * serverManager.callApi with GET. Each callBackApi outcome maps to one BooksDelegate call.
 * setDelegate must come before getBooks, since every callback uses the delegate with !!.
 */
package com.obratix.lms.app.books

import android.content.Context

import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common

import java.util.LinkedHashMap

import org.json.JSONObject

class BooksPresenter(var mContext: Context) {
    private var delegate: BooksDelegate? = null

    fun setDelegate(delegate: BooksDelegate) {
        this.delegate = delegate
    }

    /**
     * Default values mean no filter: id "-1", selectedChild 0 and subCategoryId -2 each leave
     * their key out of the query.
     */
    fun getBooks(pigination: Pigination, category_id: String, url: String, id: String = "-1", selectedChild: Int = 0, subCategoryId: Int = -2) {
        val map: MutableMap<String, Any> = LinkedHashMap<String, Any>()
        map["from"] = pigination.from.toString()
        map["to"] = pigination.to.toString()
        // Category ids "-2", "-5" and "" send no category_id at all.
        if (category_id != "-2" && category_id != "-5" && category_id != "")
            map["category_id"] = category_id
        if (subCategoryId != -2)
            map["curriculumsid"] = subCategoryId.toString()
        if (id != "-1")
            map["id"] = id
        if (selectedChild != 0)
            map["childid"] = selectedChild.toString()
        map["lang"] = common.langUI
        // An empty url falls back to the shared books endpoint.
        serverManager.callApi(mContext, HttpMethod.GET, if (url == "") UrlAPIs.instance.books else url, map, object : callBackApi {
            override fun JSON(jsonObject: JSONObject, api: ApiModel?) {}

            override fun SUCCESS(jsonObject: String) {
                // The text is parsed into a JSONObject and back before mapping, so a response that
                // is not a JSON object throws JSONException before the parser runs.
                val obj: JSONObject = JSONObject(jsonObject.toString())
                val parser: BooksCollectionParser = common.parserJson.fromJson(obj.toString(), BooksCollectionParser::class.java)
                delegate!!.didGetBooksSuccess(parser)
            }

            override fun ERROR(msg: String) {
                delegate!!.didGetBooksFail(msg)
            }

            override fun FAILER(msg: String) {
                delegate!!.didGetBooksFail(msg)
            }

            // The result flag is ignored, and any empty response becomes didEmpty.
            override fun EMPTY(result: Boolean) {
                delegate!!.didEmpty()
            }

            override fun NO_INTERNET() {
                delegate!!.didGetBooksFail(mContext.resources.getString(R.string.no_internet_msg))
            }

            override fun ERROR_MSG(msg: String) {
                delegate!!.didGetBooksFail(msg)
            }

            // Reaching the end of the list is reported as didMore, not as a failure.
            override fun NoMore(msg: String) {
                delegate!!.didMore()
            }
        })
    }
}
