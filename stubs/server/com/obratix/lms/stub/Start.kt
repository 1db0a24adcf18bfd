// Stand-in for the phone's home screen: starts the stub LMS server and the app from its launcher intent, optionally
// types -Dlms.school / -Dlms.user / -Dlms.password into the login screen, and prints what is in front.
// Run by the README's start command (mvn test -Dtest=Start ...); `mvn test` alone does not pick it up.
package com.obratix.lms.stub

import android.widget.EditText
import com.obratix.lms.app.R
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
        System.getProperty("lms.user")?.let { user ->
            val login = Device.front!!
            System.getProperty("lms.school")?.let { login.findViewById<EditText>(R.id.schoolID).setText(it); Device.settle() }
            login.findViewById<EditText>(R.id.email).setText(user)
            login.findViewById<EditText>(R.id.password).setText(System.getProperty("lms.password", ""))
            login.findViewById<android.view.View>(R.id.loginBtn).performClick()
            Device.settle()
        }
        println("== in front: ${Device.front?.javaClass?.name}")
        Device.texts().forEach { println("   $it") }
    }
}
