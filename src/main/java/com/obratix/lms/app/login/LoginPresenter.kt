/*
 * Runs the two network steps of signing in: looking up a school's LMS domain, then posting the
 * user's credentials. Each step builds a parameter map that includes the UI language and calls
 * serverManager with an anonymous callBackApi. Every callback except JSON forwards its result to
 * the delegate. The domain step stores the domain in common.schoolInfo, which the login step later
 * reads, so getLmsDomain should succeed before loginTap. A delegate must be set first, since every
 * forwarding callback dereferences it with !!.
 */
package com.obratix.lms.app.login

import android.content.Context
import android.util.Log
import com.obratix.lms.app.Helper.UserConfig
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import org.json.JSONObject

class LoginPresenter (var mContext: Context){
    /**
     * Last domain received from getLmsDomain; stays empty until a lookup succeeds.
     */
    var mLoginDomain: String = ""
    var delegate: LoginDelegate? = null

    /**
     * Issues a GET with the school id and language; the result arrives later through the delegate,
     * not as a return value.
     */
    fun getLmsDomain(schoolId: String) {
        var urlsMap: MutableMap<String?, Any?>? = mutableMapOf()
        urlsMap!!.put("id", schoolId)
        urlsMap.put("lang", common.langUI)

        serverManager.callApi(mContext,
                HttpMethod.GET,
                UrlAPIs.instance.LmsDomain,
                urlsMap,
                object : callBackApi {
                    override fun JSON(jsonObject: JSONObject, api: ApiModel?) {
                    }

                    override fun SUCCESS(jsonObject: String) {
                        // Parses the raw body into DomainModel; common.schoolInfo must already be
                        // non-null or the !! below throws.
                        val data: DomainModel = common.parserJson.fromJson(jsonObject.toString(), DomainModel::class.java)
                        Log.d("** < Domain parser >", data.domain)
                        // Stores the id and domain in shared common.schoolInfo so that loginTap
                        // can read the domain afterwards.
                        common.schoolInfo!!.schoolID = schoolId
                        common.schoolInfo!!.schoolDomain = data.domain
                        mLoginDomain = data.domain
                        delegate!!.didGetLmsDomain(data.domain)
                    }

                    // Every failure path, including empty and no-internet, is reported through
                    // didGetLmsDomainFail with a message string.
                    override fun ERROR(msg: String) {
                        delegate!!.didGetLmsDomainFail(msg)
                    }

                    override fun FAILER(msg: String) {
                        delegate!!.didGetLmsDomainFail(msg)
                    }

                    override fun EMPTY(result: Boolean) {
                        delegate!!.didGetLmsDomainFail("Empty")

                    }

                    override fun NO_INTERNET() {
                        // The no-internet text comes from string resources through mContext, so it
                        // follows the device locale.
                        delegate!!.didGetLmsDomainFail(mContext.resources.getString(R.string.no_internet_msg))

                    }

                    override fun ERROR_MSG(msg: String) {
                        delegate!!.didGetLmsDomainFail(msg)

                    }

                    override fun NoMore(msg: String) {
                        delegate!!.didGetLmsDomainFail(msg)
                    }

                })
    }

    /**
     * Posts the user name, password and UI language; the outcome reaches the delegate
     * asynchronously.
     */
    fun loginTap(schoolId: String, uname: String, pws: String) {
        var urlsMap: MutableMap<String?, Any?>? = mutableMapOf()
        urlsMap!!.put("uname", uname)
        urlsMap.put("pws", pws)
        urlsMap.put("lang", common.langUI)


        serverManager.callApi(mContext,
                HttpMethod.POST,
                UrlAPIs.instance.login,
                urlsMap,
                object : callBackApi {
                    override fun JSON(jsonObject: JSONObject, api: ApiModel?) {
                    }

                    override fun SUCCESS(jsonObject: String) {
                        // Parses the body into LoginModel and copies its fields into locals for
                        // the UserConfig constructor.
                        val data: LoginModel = common.parserJson.fromJson(jsonObject.toString(), LoginModel::class.java)
                        val token = data.auth_token
                        val avatar = data.avatar
                        val birthdate = data.birthdate
                        val class_name = data.class_name
                        val email = data.email ?: ""
                        val id = data.id
                        val level = data.level
                        val name = data.name
                        val uname = data.uname
                        val utype = data.utype
                        val phone = data.phone

                        // Reads the domain saved by an earlier successful getLmsDomain; throws if
                        // common.schoolInfo is null.
                        val schoolDomain = common.schoolInfo!!.schoolDomain
                        // Replaces the shared userConfig using response fields, common.langUI and
                        // literal text in the subscribe, country and gender positions; utype fills
                        // two argument positions.
                        userConfig = UserConfig(uname, "subscribe", "country", name, id, avatar, "gender", common.langUI, utype, email, token, class_name, level, utype, phone, birthdate,schoolDomain)

                        delegate!!.didLoginSuccess(userConfig)
                    }

                    // Failures map to didLoginFail in the same way the domain lookup maps them to
                    // didGetLmsDomainFail.
                    override fun ERROR(msg: String) {
                        delegate!!.didLoginFail(msg)
                    }

                    override fun FAILER(msg: String) {
                        delegate!!.didLoginFail(msg)
                    }

                    override fun EMPTY(result: Boolean) {
                        // The fixed text "Empty" is sent regardless of the result flag.
                        delegate!!.didLoginFail("Empty")
                    }

                    override fun NO_INTERNET() {
                        delegate!!.didLoginFail(mContext.resources.getString(R.string.no_internet_msg))

                    }

                    override fun ERROR_MSG(msg: String) {
                        delegate!!.didLoginFail(msg)

                    }

                    // NoMore is also reported as a login failure with its message unchanged.
                    override fun NoMore(msg: String) {
                        delegate!!.didLoginFail(msg)
                    }

                })
    }

}
