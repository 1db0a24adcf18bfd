/*
 * Drives the login flow through the app's screens against a test server: the first screen on a new
 * install, the school lookup, credential checks, restoring a saved session after a restart, and
 * how serverManager routes each kind of reply to its callback. Each screen test starts from
 * openLogin or loginAs, then checks which activity Device has in front and what was saved in
 * userConfig and common. The last test skips the screens and calls serverManager directly through
 * the call helper, which waits until one callback has fired.
 */
package com.obratix.lms.app

import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.login.login
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import com.obratix.lms.stub.Device
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTest() {

    @Test
    fun `a new install opens the login screen, a saved session the main screen`() {
        assertTrue(openLogin() is login)
        loginAs("student1")
        // Shutting down and relaunching without logging out checks that the session saved by
        // loginAs survives a restart and skips the login screen.
        Device.shutdown()
        Device.launch()
        assertTrue(Device.waitFor { Device.front is bottom_navigiation })
        assertEquals("Sara Ahmad", userConfig.fullname)
        // The API root kept after the school lookup is the test server's base URL with a trailing
        // slash added.
        assertEquals(server.baseUrl + "/", common.apiDomainRoot)
    }

    @Test
    fun `the school lookup then the login reach the main screen with the user's token`() {
        loginAs("student1")
        // The token the app saved must be one the server issued, mapped there to the id 1001.
        assertEquals(1001, server.tokens[userConfig.auth_token])
        assertEquals("student", userConfig.utype)
    }

    @Test
    fun `a wrong password shows the server's message and an empty field its own`() {
        val login = openLogin()
        login.click(R.id.loginBtn)
        // The checks run in order: with both fields empty the email message shows first, so the
        // password message can appear only after an email is typed.
        assertTrue(shows(login.getString(R.string.valid_email)))
        login.type(R.id.email, "student1")
        login.click(R.id.loginBtn)
        assertTrue(shows(login.getString(R.string.valid_password)))
        login.type(R.id.password, "wrong")
        login.click(R.id.loginBtn)
        assertTrue(shows("Wrong username or password"))
        // A rejected login leaves the login screen in front.
        assertTrue(Device.front is login)
    }

    @Test
    fun `an unknown school id shows the portal's message`() {
        val login = openLogin()
        // The school id is looked up before any credentials are checked, so the unknown id 99
        // stops the login at that step.
        login.type(R.id.schoolID, "99")
        login.click(R.id.loginBtn)
        assertTrue(shows("Invalid school ID"))
    }

    /** What each kind of reply reaches: the data object, the whole envelope of a list, "no more", an error. */
    @Test
    fun `serverManager maps each reply onto its callback`() {
        val lookup = UrlAPIs.instance.LmsDomain
        // Id 43 gives a data object whose only key is domain; id 7 is rejected and routed to
        // ERROR_MSG with the server's text.
        assertEquals("SUCCESS domain", call(lookup, mapOf("id" to "43")))
        assertEquals("ERROR_MSG Invalid school ID", call(lookup, mapOf("id" to "7")))
        // List calls go to the test server itself, so the API root is pointed there and the same
        // session token is registered on both sides first.
        serverManager.reinitApiUrl(server.baseUrl + "/")
        server.tokens["token-1001"] = 1001
        userConfig.auth_token = "token-1001"
        val list = UrlAPIs.instance.notificationsList
        // For a list reply SUCCESS gets the whole envelope, with keys data, message and result,
        // not just the data part.
        assertEquals("SUCCESS data, message, result", call(list, mapOf("from" to "0", "to" to "5")))
        // A window starting past the end of the user's notifications reaches NoMore instead of
        // SUCCESS.
        assertEquals("NoMore", call(list, mapOf("from" to "50", "to" to "55")))
        // With the root pointed at a port where no server answers, the request fails to connect,
        // which must reach NO_INTERNET.
        serverManager.reinitApiUrl("http://127.0.0.1:1/")
        assertEquals("NO_INTERNET", call(list, mapOf()))
    }

    /** One GET through serverManager, answered with the callback it reached. */
    private fun call(url: String, params: Map<String, Any>): String {
        var seen: String? = null
        // lang is appended last, so it replaces any lang the caller passed.
        serverManager.callApi(Device.app, HttpMethod.GET, url, params + ("lang" to "en"), object : callBackApi {
            // JSON leaves seen null, so a reply routed only there would never satisfy the wait
            // below.
            override fun JSON(jsonObject: JSONObject, api: ApiModel?) {}
            override fun ERROR(msg: String) { seen = "ERROR $msg" }
            override fun ERROR_MSG(msg: String) { seen = "ERROR_MSG $msg" }
            override fun EMPTY(result: Boolean) { seen = "EMPTY" }
            override fun FAILER(msg: String) { seen = "FAILER" }
            override fun NO_INTERNET() { seen = "NO_INTERNET" }
            override fun NoMore(msg: String) { seen = "NoMore" }
            override fun SUCCESS(jsonObject: String) {
                // Only the sorted top-level keys are recorded, so the asserts depend on neither
                // the values nor the key order.
                seen = "SUCCESS " + JSONObject(jsonObject).keys().asSequence().sorted().joinToString()
            }
        })
        // The callback arrives asynchronously, so the helper waits until one has set seen.
        waitFor { seen != null }
        return seen!!
    }
}
