/*
 * Declares the result hooks that a server request reports to: parsed JSON with its ApiModel, raw
 * success text, or the failure cases.
 */
package com.obratix.lms.app.ServerManager

import org.json.JSONException
import org.json.JSONObject

interface callBackApi
{
    fun JSON(jsonObject: JSONObject,api: ApiModel?)
    fun ERROR(msg: String)
    fun ERROR_MSG(msg: String)
    fun EMPTY(result: Boolean)
    fun FAILER(msg: String)
    fun NO_INTERNET()
    fun NoMore(msg: String)
    // Implementations may throw JSONException while parsing the success text, and callers of
    // SUCCESS must handle it.
    @Throws(JSONException::class)
    fun SUCCESS(jsonObject: String)
}
