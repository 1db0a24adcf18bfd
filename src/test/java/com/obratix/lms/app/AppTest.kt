package com.obratix.lms.app

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.obratix.lms.app.Helper.UserConfig
import com.obratix.lms.app.Lessons.showBottomSheet
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.language.language
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import com.obratix.lms.stub.Device
import com.obratix.lms.stub.LmsServer
import com.tapadoo.alerter.Alerter
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import com.obratix.lms.stub.DeviceRunner

/** Each test: a fresh stub LMS server state and a freshly installed app, driven through Device as a user would. */
@RunWith(DeviceRunner::class)
abstract class AppTest {
    val server = LmsServer.shared

    @Before
    fun freshInstall() {
        server.reset()
        // Points the app at the stub server, and its internet check at the stub's own port, so the
        // check passes without a real network.
        System.setProperty("lms.portal", server.baseUrl)
        System.setProperty("internet.check.host", "127.0.0.1")
        System.setProperty("internet.check.port", server.port.toString())
        // what a new process would have
        common.session = null
        common.langUI = "en"
        common.apiDomainRoot = ""
        common.selectedChild = 0
        common.selectedChildInfo = null
        // The fields are cleared in place, so schoolInfo must already be non-null here or every
        // test fails in setup.
        common.schoolInfo!!.schoolID = ""
        common.schoolInfo!!.schoolDomain = ""
        userConfig = UserConfig()
        // Each of these is static state that outlives the activity, so a value left by one test
        // would otherwise leak into the next.
        showBottomSheet = true
    }

    @After
    fun closeApp() {
        Alerter.hide()
        Device.shutdown()
        stopKoin() // the process ends; the next test's Application starts Koin again
    }

    /** Launches the app and waits for the login screen (closing the first-run language chooser). */
    fun openLogin(): Activity {
        Device.launch()
        Device.settle()
        if (Device.front is language) Device.back()
        return Device.front!!
    }

    /** Logs in as [uname] from the login screen and waits for the main screen. */
    fun loginAs(uname: String, password: String = "pass1234"): Activity {
        val login = openLogin()
        login.type(R.id.email, uname)
        login.type(R.id.password, password)
        login.click(R.id.loginBtn)
        // Device.waitFor returns false on timeout; the assert turns a login that never reaches the
        // main screen into a failure.
        assertTrue(Device.waitFor { Device.front is bottom_navigiation })
        Device.settle()
        return Device.front!!
    }

    /**
     * setText fires the field's text watchers but no key events.
     */
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Settling after the click lets the posted work run before the next step looks at the
        // screen.
        Device.settle()
    }

    /** Whether the screen in front shows a text containing [text]. */
    fun shows(text: String) = Device.texts().any { text in it }

    /**
     * A wait that times out fails the test instead of letting it carry on.
     */
    fun waitFor(done: () -> Boolean) = assertTrue(Device.waitFor(done = done))
}
