/*
 * Sends profile edits and avatar uploads to the server through serverManager and turns each
 * callback outcome into one success or failure call on the delegate. Both methods add the current
 * UI language as a "lang" parameter. Every handler except JSON dereferences delegate with !!, so
 * it must be assigned before a response arrives.
 */
package com.obratix.lms.app.login.profile

import android.content.Context
import android.graphics.Bitmap

import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common

import org.json.JSONObject

class ProfilePresenter(var mContext: Context) {
    /**
     * Receives the results; it must be non-null when any callback other than JSON runs.
     */
    var delegate: ChangeProfileDelegate? = null

    /**
     * Parameters default to empty strings, so omitted arguments are still sent as empty fields
     * rather than left out.
     */
    fun profileSaveTap(
        uname: String = "", fullname: String = "",
        birthday: String = "", phone: String = "", email: String = "",
    ) {
        val mapPram = mutableMapOf<String, Any>()
        mapPram["uname"] = uname
        mapPram["fullname"] = fullname
        mapPram["birthday"] = birthday
        mapPram["phone"] = phone
        mapPram["email"] = email
        mapPram["lang"] = common.langUI

        // The SUCCESS body is not inspected here, so any success counts as a saved profile.
        serverManager.callApi(mContext, HttpMethod.POST, UrlAPIs.instance.editProfile, mapPram,
            object : callBackApi {
                override fun SUCCESS(jsonObject: String) {
                    delegate!!.didChangeProfileSuccess()
                }

                // ERROR, FAILER, ERROR_MSG and NoMore all pass the server or transport message
                // through unchanged as the failure text.
                override fun ERROR(msg: String) {
                    delegate!!.didChangeProfileFail(msg)
                }

                override fun FAILER(msg: String) {
                    delegate!!.didChangeProfileFail(msg)
                }

                override fun EMPTY(result: Boolean) {
                    // The boolean is ignored, and the delegate gets the literal text "Empty".
                    delegate!!.didChangeProfileFail("Empty")
                }

                override fun NO_INTERNET() {
                    // This is the only failure text drawn from string resources.
                    delegate!!.didChangeProfileFail(mContext.resources.getString(R.string.no_internet_msg))
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didChangeProfileFail(msg)
                }

                override fun NoMore(msg: String) {
                    delegate!!.didChangeProfileFail(msg)
                }

                override fun JSON(jsonObject: JSONObject, api: ApiModel?) {
                }
            })
    }

    /**
     * Only lang goes as a form field, and the bitmap is handed to callApiUpload as the uploaded
     * file.
     */
    fun uploadImageTap(file: Bitmap) {
        val mapParam = mutableMapOf<String, Any>()
        mapParam["lang"] = common.langUI
        serverManager.callApiUpload(mContext, HttpMethod.POST, UrlAPIs.instance.uploadAvatar, mapParam, file,
            object : callBackApi {
                override fun SUCCESS(jsonObject: String) {
                    // Building a JSONObject first throws JSONException if the body is not a JSON
                    // object, so mapping only sees well-formed object text.
                    val jObj = JSONObject(jsonObject.toString())
                    // The response's avatar field becomes the URL passed to
                    // didUploadProfileImageSuccess.
                    val parser = common.parserJson.fromJson(jObj.toString(), AvatarParser::class.java)
                    delegate!!.didUploadProfileImageSuccess(parser.avatar)
                }

                override fun ERROR(msg: String) {
                    delegate!!.didUploadProfileImageFail(msg)
                }

                override fun FAILER(msg: String) {
                    delegate!!.didUploadProfileImageFail(msg)
                }

                // Failure cases map the same way as in profileSaveTap, and EMPTY again reports the
                // literal "Empty".
                override fun EMPTY(result: Boolean) {
                    delegate!!.didUploadProfileImageFail("Empty")
                }

                override fun NO_INTERNET() {
                    delegate!!.didUploadProfileImageFail(mContext.resources.getString(R.string.no_internet_msg))
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didUploadProfileImageFail(msg)
                }

                override fun NoMore(msg: String) {
                    delegate!!.didUploadProfileImageFail(msg)
                }

                override fun JSON(jsonObject: JSONObject, api: ApiModel?) {
                }
            })

    }
}
