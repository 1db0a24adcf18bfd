// Stand-in for the phone's home screen: starts the stub LMS server and the app from its launcher intent and prints
// what is in front; with -Dlms.user (-Dlms.password, -Dlms.school) it also logs in, then closes and restarts the app.
// Run by the README's start command (mvn test -Dtest=Start ...); `mvn test` alone does not pick it up.
package com.obratix.lms.stub

import android.view.View
import android.widget.EditText
import com.obratix.lms.app.R
import com.obratix.lms.app.language.language
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(DeviceRunner::class)
class Start {
    @Test
    fun start() {
        val server = LmsServer.shared
        System.setProperty("lms.portal", server.baseUrl)
        System.setProperty("internet.check.host", "127.0.0.1")
        System.setProperty("internet.check.port", server.port.toString())
        Device.launch()
        Device.settle()
        show()
        System.getProperty("lms.user")?.let { user ->
            if (Device.front is language) Device.back() // a new install opens the language chooser: closed
            val login = Device.front!!
            System.getProperty("lms.school")?.let { login.findViewById<EditText>(R.id.schoolID).setText(it); Device.settle() }
            login.findViewById<EditText>(R.id.email).setText(user)
            login.findViewById<EditText>(R.id.password).setText(System.getProperty("lms.password", ""))
            login.findViewById<View>(R.id.loginBtn).performClick()
            Device.settle()
            show()
            Device.shutdown() // the app is closed and started again: the saved session resumes
            Device.launch()
            Device.settle()
            show()
        }
    }

    private fun show() {
        println("== in front: ${Device.front?.javaClass?.name}")
        Device.texts().forEach { println("   $it") }
    }
}
