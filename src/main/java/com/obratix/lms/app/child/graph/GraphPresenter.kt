/*
 * Loads a child's progress chart data from the server and hands the result to a GraphDelegate.
 * Each of the two request methods sends the UI language and the child's id as GET parameters to
 * its own endpoint. On success the body is parsed into a GraphCollectionParser and passed to the
 * delegate. Every other outcome becomes a failure call with a message. The delegate must be set
 * before a response arrives.
 */
package com.obratix.lms.app.child.graph

import android.content.Context

import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.child.ChildModel
import com.obratix.lms.app.splash.common

import org.json.JSONObject

class GraphPresenter(var mContext: Context) {

    /**
     * Each callback dereferences this with !!, so a null delegate at response time throws
     * NullPointerException.
     */
    var delegate: GraphDelegate? = null

    fun GraphTap(selectedChild: ChildModel) {

        // LinkedHashMap keeps insertion order, so lang is placed before childid when the
        // parameters are iterated.
        val mParams: MutableMap<String, Any> = LinkedHashMap()
        mParams["lang"] = common.langUI
        mParams["childid"] = selectedChild.id

        // Targets chartProgressParents, and results go to the non-detail delegate methods
        // (didGetGraphSuccess / didGetGraphFail).
        serverManager.callApi(mContext, HttpMethod.GET, UrlAPIs.instance.chartProgressParents, mParams, object : callBackApi {
            override fun SUCCESS(jsonObject: String) {
                try {
                    // Parsing into JSONObject first means malformed text throws here. The catch
                    // below absorbs it, so in that case neither success nor failure reaches the
                    // delegate.
                    val json = JSONObject(jsonObject.toString())
                    val parserGraphModel = common.parserJson.fromJson(json.toString(), GraphCollectionParser::class.java)
                    delegate!!.didGetGraphSuccess(parserGraphModel)
                } catch (e: Exception) {

                }
            }

            override fun ERROR(msg: String) {
                delegate!!.didGetGraphFail(msg)
            }

            override fun FAILER(msg: String) {
                delegate!!.didGetGraphFail(msg)
            }

            override fun EMPTY(result: Boolean) {
                // The boolean is ignored, and the delegate receives the literal text "Empty".
                delegate!!.didGetGraphFail("Empty")
            }

            override fun NO_INTERNET() {
                // This callback carries no message, so the text comes from the no_internet_msg
                // string resource.
                delegate!!.didGetGraphFail(mContext.resources.getString(R.string.no_internet_msg))
            }

            override fun ERROR_MSG(msg: String) {
                delegate!!.didGetGraphFail(msg)
            }

            // Reports a failure first, then signals emptiness, in that order.
            override fun NoMore(msg: String) {
                delegate!!.didGetGraphFail(msg)
                delegate!!.didEmpty()
            }

            override fun JSON(jsonObject: JSONObject, api: ApiModel?) {

            }


        })
    }

    /**
     * Builds the same parameters as GraphTap but calls chartProgress and reports through the
     * detail callbacks. Its NoMore path still triggers the shared didEmpty.
     */
    fun GraphDetailsTap(selectedChild: ChildModel) {

        val mParams: MutableMap<String, Any> = LinkedHashMap()
        mParams["lang"] = common.langUI
        mParams["childid"] = selectedChild.id
        serverManager.callApi(mContext, HttpMethod.GET, UrlAPIs.instance.chartProgress, mParams, object : callBackApi {
            override fun SUCCESS(jsonObject: String) {
                try {
                    val json = JSONObject(jsonObject.toString())
                    // Parses into the same GraphCollectionParser type as the summary request, so
                    // both charts read the same model shape.
                    val parserGraphModel = common.parserJson.fromJson(json.toString(), GraphCollectionParser::class.java)
                    delegate!!.didGetGraphDetailSuccess(parserGraphModel)
                } catch (e: Exception) {

                }
            }

            override fun ERROR(msg: String) {
                delegate!!.didGetGraphDetailFail(msg)
            }

            override fun FAILER(msg: String) {
                delegate!!.didGetGraphDetailFail(msg)
            }

            override fun EMPTY(result: Boolean) {
                delegate!!.didGetGraphDetailFail("Empty")
            }

            override fun NO_INTERNET() {
                delegate!!.didGetGraphDetailFail(mContext.resources.getString(R.string.no_internet_msg))
            }

            override fun ERROR_MSG(msg: String) {
                delegate!!.didGetGraphDetailFail(msg)
            }

            override fun NoMore(msg: String) {
                delegate!!.didGetGraphDetailFail(msg)
                delegate!!.didEmpty()
            }

            override fun JSON(jsonObject: JSONObject, api: ApiModel?) {

            }


        })
    }

}
