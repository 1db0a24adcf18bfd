/*
 * Sends the app's HTTP calls with OkHttp and turns each reply into exactly one callback on the
 * main thread. callApi and callApiUpload build a request. buildUrl resolves its address against
 * common.apiDomainRoot, send adds the bearer token and enqueues the call, and dispatch reads the
 * JSON envelope to pick the callback. logout, refreshFireBaseKey and confirmCode are POSTs that
 * carry lang. They are wrapped in CallBackApi so that a two-method CallBack still hears every
 * outcome. buildUrl reads the domain root when each call is made, so reinitApiUrl has to run
 * before relative calls are meant for another school.
 */
package com.obratix.lms.app.ServerManager

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * One shared instance, so every caller goes through the same OkHttpClient and its connection pool.
 */
val serverManager = ServerManager()

class ServerManager {
    private val client = OkHttpClient()
    // OkHttp delivers results on its own worker threads; this handler moves every callback to the
    // main thread, where views may be touched.
    private val mainThread = Handler(Looper.getMainLooper())

    /** Relative endpoints go to this school's domain from now on. */
    fun reinitApiUrl(domain: String) {
        common.apiDomainRoot = domain
    }

    // GET puts params in the query string. Every other method sends them as a URL-encoded form
    // body with a bare URL. Keys must not be null, because the !! throws, and a null value is sent
    // as the text "null".
    fun callApi(context: Context, method: HttpMethod, url: String, params: Map<out String?, Any?>, cb: callBackApi) {
        if (method == HttpMethod.GET) {
            send(Request.Builder().url(buildUrl(url, params)), cb)
        } else {
            val form = FormBody.Builder()
            params.forEach { (key, value) -> form.add(key!!, value.toString()) }
            send(Request.Builder().url(buildUrl(url, emptyMap())).method(method.name, form.build()), cb)
        }
    }

    // The bitmap goes as a lossless PNG file part named avatar, next to the params. For PNG the
    // quality value 100 is ignored.
    fun callApiUpload(context: Context, method: HttpMethod, url: String, params: Map<out String?, Any?>, file: Bitmap, cb: callBackApi) {
        val image = ByteArrayOutputStream()
        file.compress(Bitmap.CompressFormat.PNG, 100, image)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        params.forEach { (key, value) -> body.addFormDataPart(key!!, value.toString()) }
        body.addFormDataPart("avatar", "avatar.png", image.toByteArray().toRequestBody("image/png".toMediaType()))
        send(Request.Builder().url(buildUrl(url, emptyMap())).method(method.name, body.build()), cb)
    }

    fun logout(context: Context, cb: CallBack) =
        callApi(context, HttpMethod.POST, UrlAPIs.instance.logout, mapOf("lang" to common.langUI), CallBackApi(cb))

    fun refreshFireBaseKey(token: String, context: Context, cb: CallBack) =
        callApi(context, HttpMethod.POST, UrlAPIs.instance.fireBaseUpdateToken,
            mapOf("token" to token, "lang" to common.langUI), CallBackApi(cb))

    fun confirmCode(id: String, code: String, context: Context, cb: CallBack) =
        callApi(context, HttpMethod.POST, UrlAPIs.instance.confirmCode,
            mapOf("id" to id, "code" to code, "lang" to common.langUI), CallBackApi(cb))

    /** Absolute URLs stay as they are; the others are relative to the school's domain. */
    private fun buildUrl(url: String, params: Map<out String?, Any?>): okhttp3.HttpUrl {
        // A url beginning with http is used as it is. Any other url, such as "/logout", is
        // appended to apiDomainRoot, and the joined text must form a valid URL or toHttpUrl
        // throws.
        val builder = (if (url.startsWith("http")) url else common.apiDomainRoot + url).toHttpUrl().newBuilder()
        params.forEach { (key, value) -> builder.addQueryParameter(key!!, value.toString()) }
        return builder.build()
    }

    private fun send(request: Request.Builder, cb: callBackApi) {
        // The token is read when the request is sent, so a login or logout changes the header of
        // the very next call.
        request.header("Authorization", "Bearer " + userConfig.auth_token)
        client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainThread.post { cb.NO_INTERNET() }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response. A failure while reading the body is reported the same
                // way as a network failure, that is, as NO_INTERNET.
                val body = try { response.use { it.body!!.string() } } catch (e: IOException) { return onFailure(call, e) }
                mainThread.post { dispatch(response.code, response.message, body, cb) }
            }
        })
    }

    /** The reply's envelope {result, message, data} mapped onto the callbacks. */
    private fun dispatch(code: Int, status: String, body: String, cb: callBackApi) {
        // Any status other than 200 becomes an error that carries code and reason, for example
        // ERROR("404 Not Found"), and the body is not read.
        if (code != 200) return cb.ERROR("$code $status")
        if (body.isBlank()) return cb.EMPTY(true)
        val json = try {
            JSONObject(body)
        } catch (e: JSONException) {
            return cb.FAILER(e.toString())
        }
        // A result of "1" means success and "2" means there is nothing more. Anything else,
        // including a missing result, is an error carrying the server's message.
        when (json.optString("result")) {
            "1" -> {
                val data = json.opt("data")
                // When data is a JSON object, only that object is passed on; when data is an
                // array, a string or missing, the whole body is passed.
                cb.SUCCESS(if (data is JSONObject) data.toString() else body)
            }
            "2" -> cb.NoMore(json.optString("message"))
            else -> cb.ERROR_MSG(json.optString("message"))
        }
    }

    /** The two outcomes a CallBack knows. */
    private class CallBackApi(private val cb: CallBack) : callBackApi {
        /**
         * dispatch never calls JSON, so it does nothing here.
         */
        override fun JSON(jsonObject: JSONObject, api: ApiModel?) {}
        override fun SUCCESS(jsonObject: String) = cb.SUCCESS(jsonObject)
        override fun ERROR(msg: String) = cb.ERROR(msg)
        override fun ERROR_MSG(msg: String) = cb.ERROR(msg)
        /**
         * Empty replies and network failures both reach the CallBack as ERROR with an empty
         * message, so the CallBack cannot tell them apart.
         */
        override fun EMPTY(result: Boolean) = cb.ERROR("")
        override fun FAILER(msg: String) = cb.ERROR(msg)
        override fun NO_INTERNET() = cb.ERROR("")
        override fun NoMore(msg: String) = cb.ERROR(msg)
    }
}
