/*
 * Robolectric tests that drive the account screens through the app's own UI against the stub LMS
 * server. They cover language switching, password reset by a mailed code, password change, profile
 * editing with avatar upload, the legal pages, the menu rows, logout and the contact buttons. Each
 * test starts from the login screen or from a logged-in student and acts on Device.front. It then
 * checks the class of the screen, the text shown and what the stub server has stored, such as
 * resetCodes, users and avatars. waitFor is used wherever a server reply has to arrive first.
 * Checks the app makes itself, before any request, are asserted at once.
 */
package com.obratix.lms.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.contact.contactUs
import com.obratix.lms.app.language.language
import com.obratix.lms.app.login.ConfirmCode.ConfirmCode
import com.obratix.lms.app.login.changePassword.changePassword
import com.obratix.lms.app.login.login
import com.obratix.lms.app.login.profile.profile
import com.obratix.lms.app.login.sendEmail.sendEmail
import com.obratix.lms.app.privacy.Privacy
import com.obratix.lms.app.privacy.terms_and_condition
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import com.obratix.lms.stub.Device
import com.obratix.lms.stub.LmsServer
import com.tapadoo.alerter.Alerter
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountTest : AppTest() {

    /**
     * Strings are read from the app's resources, so the expected text follows whatever language is
     * current.
     */
    private fun text(id: Int) = Device.app.getString(id)

    /** Taps the main screen's menu tab (page 4). */
    private fun openMenu() {
        (Device.front!!.findViewById<BottomNavigationView>(R.id.nav_view).getChildAt(0) as ViewGroup).getChildAt(4).performClick()
        Device.settle()
    }

    /** Opens the main screen's menu tab and clicks its row [row]. */
    private fun menuRow(row: Int) {
        // The main screen is taken before the menu opens and is used to find the menu list, which
        // is one of its views.
        val main = Device.front!!
        openMenu()
        val list = main.findViewById<RecyclerView>(R.id.menu_lst)
        // The row is scrolled into view first because findViewHolderForAdapterPosition returns
        // null for a row that has not been laid out.
        list.scrollToPosition(row)
        Device.settle()
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        Device.settle()
    }

    /** Clicks [id] and takes the intent it starts before the device would open it. */
    private fun Activity.started(id: Int): Intent {
        findViewById<View>(id).performClick()
        // Robolectric records the started intent instead of opening another app, so the test can
        // read its action, data and extras.
        return shadowOf(Device.app).nextStartedActivity
    }

    /**
     * Goes from login to the forgotten-password screen, enters email and asks for a code.
     */
    private fun resetFromLogin(email: String) {
        openLogin().click(R.id.forgetBtn)
        Device.front!!.type(R.id.email, email)
        Device.front!!.click(R.id.sendEmail)
    }

    @Test
    fun `Arabic switches the screens and the server's replies, English switches back`() {
        openLogin().click(R.id.language)
        Device.front!!.click(R.id.arabic)
        assertTrue(Device.front!!.findViewById<View>(R.id.arCheck).isShown)
        Device.back()
        // After going back, the login screen has to be redrawn in Arabic. The wrong-password reply
        // is then the server's Arabic message, because requests carry lang.
        waitFor { shows("تسجيل الدخول") }
        val login = Device.front!!
        login.type(R.id.email, "student1")
        login.type(R.id.password, "wrong")
        login.click(R.id.loginBtn)
        waitFor { shows("اسم المستخدم أو كلمة المرور غير صحيحة") }
        login.click(R.id.privacyBtn)
        assertTrue(Device.front is Privacy && shows("سياسة الخصوصية"))
        Device.back()
        Device.front!!.click(R.id.language)
        Device.front!!.click(R.id.english)
        // Picking English sets the shared UI language at once.
        assertEquals("en", common.langUI)
        Device.back()
        Device.front!!.click(R.id.privacyBtn)
        assertTrue(Device.front is Privacy && shows("Privacy policy"))
    }

    @Test
    fun `from the menu, Arabic then English again re-creates the main screen with an English home header`() {
        loginAs("student1")
        menuRow(3)
        Device.front!!.click(R.id.arabic)
        Device.back()
        menuRow(3)
        Device.front!!.click(R.id.english)
        Device.back()
        // The header date is today's date with an English weekday abbreviation, then
        // day/month/year, which shows that the main screen was created again in English.
        val label = LocalDate.now().format(DateTimeFormatter.ofPattern("EE,dd/MM/yyyy", Locale.ENGLISH))
        assertEquals(label, Device.front!!.findViewById<TextView>(R.id.date).text.toString())
        val weekday = Device.front!!.findViewById<ViewGroup>(R.id.legendLayout).getChildAt(0) as TextView
        // The first weekday of the calendar legend must be made only of uppercase Latin letters,
        // which no Arabic label would satisfy.
        assertTrue(weekday.text.all { it in 'A'..'Z' })
    }

    @Test
    fun `a known email gets a reset code and the confirm screen`() {
        resetFromLogin("sara@obratix-school.example")
        waitFor { Device.front is ConfirmCode }
        // User 1001 is the account that logs in as student1, and the server now holds a code for
        // it.
        assertTrue(server.resetCodes[1001]!!.isNotEmpty())
    }

    @Test
    fun `an empty, invalid or unknown email shows its message`() {
        // The first two emails are rejected in the app, and the third by the server. The test then
        // stays on sendEmail, and no code is stored.
        resetFromLogin("")
        assertTrue(shows(text(R.string.email_msg)))
        Alerter.hide()
        Device.front!!.type(R.id.email, "sara@")
        Device.front!!.click(R.id.sendEmail)
        assertTrue(shows(text(R.string.email_msg_valid)))
        Device.front!!.type(R.id.email, "nobody@obratix-school.example")
        Device.front!!.click(R.id.sendEmail)
        waitFor { shows("No account uses this email") }
        assertTrue(Device.front is sendEmail && server.resetCodes.isEmpty())
    }

    @Test
    fun `the mailed code opens the reset, after which only the new password logs in`() {
        resetFromLogin("sara@obratix-school.example")
        waitFor { Device.front is ConfirmCode }
        val confirm = Device.front!!
        assertEquals("", (confirm as ConfirmCode).mCodeConfirm!!.code) // the code stays on the server
        confirm.click(R.id.confirmBtn)
        assertTrue(shows(text(R.string.confirmEmpty)))
        // A wrong code keeps the confirm screen open. The stored code opens the password change.
        confirm.type(R.id.confirmCodeTxt, "0000")
        confirm.click(R.id.confirmBtn)
        assertTrue(shows(text(R.string.enter_correctKey)) && Device.front is ConfirmCode)
        confirm.type(R.id.confirmCodeTxt, server.resetCodes[1001]!!)
        confirm.click(R.id.confirmBtn)
        val change = Device.front as changePassword
        // A reset asks for no old password, so its field is hidden.
        assertFalse(change.findViewById<View>(R.id.oldpassword).isShown)
        change.type(R.id.newPassword, "newpass1")
        change.type(R.id.renterPassword, "newpass2")
        change.click(R.id.changePasswordBtn)
        // A confirmation that does not match is rejected before any request is made.
        assertTrue(shows(text(R.string.password_not_match)))
        change.type(R.id.renterPassword, "newpass1")
        change.click(R.id.changePasswordBtn)
        waitFor { shows(text(R.string.done_change_password)) }
        // A successful reset replaces the password and uses up the code. Later the old password
        // fails and the new one logs in.
        assertTrue(server.user(1001)!!.password == "newpass1" && server.resetCodes.isEmpty())
        waitFor { Device.front is login }
        val login = Device.front!!
        login.type(R.id.email, "student1")
        login.type(R.id.password, "pass1234")
        login.click(R.id.loginBtn)
        waitFor { shows("Wrong username or password") }
        login.type(R.id.password, "newpass1")
        login.click(R.id.loginBtn)
        waitFor { Device.front is bottom_navigiation }
    }

    @Test
    fun `from the menu the password changes only with the right old password`() {
        loginAs("student1")
        menuRow(2)
        val change = Device.front as changePassword
        // An empty form shows the message asking for both passwords. A wrong old password gets the
        // server's refusal, and the right one saves the new password.
        change.click(R.id.changePasswordBtn)
        assertTrue(shows(text(R.string.enter_new_old_title)))
        change.type(R.id.oldpassword, "wrong")
        change.type(R.id.newPassword, "newpass1")
        change.type(R.id.renterPassword, "newpass1")
        change.click(R.id.changePasswordBtn)
        waitFor { shows("The current password is wrong") }
        change.type(R.id.oldpassword, "pass1234")
        change.click(R.id.changePasswordBtn)
        waitFor { shows(text(R.string.done_change_password)) }
        assertEquals("newpass1", server.user(1001)!!.password)
    }

    @Test
    fun `the profile saves the edited fields and uploads a picture from the gallery`() {
        loginAs("student1")
        menuRow(1)
        val screen = Device.front as profile
        assertEquals("Sara Ahmad", screen.findViewById<EditText>(R.id.fullname).text.toString())
        screen.type(R.id.fullname, "Sara A. Ahmad")
        screen.type(R.id.phone, "0791112223")
        screen.click(R.id.saveBtn)
        waitFor { shows(text(R.string.profile_saved)) }
        // Saving updates both the server's record and the locally kept name.
        assertEquals("Sara A. Ahmad" to "0791112223", server.user(1001)!!.let { it.fullname to it.phone })
        assertEquals("Sara A. Ahmad", userConfig.fullname)

        val pick = screen.started(R.id.galleryBtn)
        assertEquals(Intent.ACTION_PICK, pick.action)
        val image = Uri.parse("content://media/external/images/media/7")
        // The picked content URI is given PNG bytes to read, and the gallery result is then
        // delivered to the profile screen.
        shadowOf(screen.contentResolver).registerInputStream(image, ByteArrayInputStream(LmsServer.png()))
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(image))
        waitFor { shows(text(R.string.avatar_uploaded)) }
        val url = server.user(1001)!!.avatar
        // The avatar URL returned by the server is kept locally, and the server has stored the
        // image under the last path segment of that URL.
        assertTrue(url == userConfig.avatar && server.avatars.containsKey(url.substringAfterLast('/')))
        Device.back()
        // After going back, the menu header shows the edited name.
        assertTrue(shows("Sara A. Ahmad"))
    }

    @Test
    fun `the privacy policy and the terms open from the login screen`() {
        openLogin().click(R.id.privacyBtn)
        assertTrue(Device.front is Privacy && shows(text(R.string.privacy_text)))
        Device.back()
        Device.front!!.click(R.id.termsbtn)
        assertTrue(Device.front is terms_and_condition && shows(text(R.string.terms_text)))
    }

    @Test
    fun `the menu shows the account header, refreshed from the server, and each row opens its screen`() {
        loginAs("student1")
        openMenu()
        assertTrue(shows("Sara Ahmad"))
        // The header's avatar is replaced by the one the server reports.
        waitFor { userConfig.avatar == server.imageUrl("avatar-1001") }
        // Rows 1 to 6 each open their screen, and going back returns to the menu before the next
        // row.
        mapOf(1 to profile::class, 2 to changePassword::class, 3 to language::class, 4 to terms_and_condition::class,
            5 to Privacy::class, 6 to contactUs::class).forEach { (row, screen) ->
            menuRow(row)
            assertTrue("row $row", screen.isInstance(Device.front))
            Device.back()
        }
    }

    @Test
    fun `log out asks first, then ends the session and the token, back at login`() {
        loginAs("student1")
        val token = userConfig.auth_token
        menuRow(8)
        // Logging out first asks for confirmation; only the dialog's ok button ends the session.
        assertTrue(shows(text(R.string.logoutmsg)))
        Device.front!!.findViewById<View>(R.id.ok).performClick()
        waitFor { Device.front is login }
        assertFalse(common.session!!.isLoggedIn())
        // The old token is sent straight to the server, which now answers with result "0", the
        // error envelope.
        val check = URL(server.baseUrl + "/user?lang=en").openConnection() as HttpURLConnection
        check.setRequestProperty("Authorization", "Bearer $token")
        assertTrue(check.inputStream.reader().readText().contains("\"result\":\"0\""))
    }

    @Test
    fun `contact us shows the school's email and phone, and each button starts its app`() {
        loginAs("student1")
        menuRow(6)
        val contact = Device.front as contactUs
        waitFor { shows("info@obratix-school.example") }
        // Each button passes the school's address or number on to its app: the mail intent as an
        // extra, the dialer as a tel URI, the chat app as a jid extra, and the social pages as
        // URIs.
        assertTrue(shows("962790000000"))
        assertEquals("info@obratix-school.example", contact.started(R.id.email).getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals("tel:962790000000", contact.started(R.id.phoneCall).dataString)
        assertEquals("962790000000@s.whatsapp.net", contact.started(R.id.whatsapp).getStringExtra("jid"))
        assertEquals("fb://page/obratixschool", contact.started(R.id.facebook).dataString)
        assertEquals("twitter://user?screen_name=obratixschool", contact.started(R.id.twitter).dataString)
        assertEquals("https://www.instagram.com/obratixschool/", contact.started(R.id.instgram).dataString)
        assertEquals("https://www.youtube.com/obratixschool", contact.started(R.id.youtube).dataString)
    }

    @Test
    fun `a phone number written with spaces and dashes still opens the chat app`() {
        server.data.schools.first().phone = "962 79-000-0000"
        loginAs("student1")
        menuRow(6)
        val contact = Device.front as contactUs
        waitFor { shows("962 79-000-0000") }
        // Spaces and dashes are dropped for the jid, which leaves the same twelve digits as the
        // default number, while the screen still shows the number as written.
        assertEquals("962790000000@s.whatsapp.net", contact.started(R.id.whatsapp).getStringExtra("jid"))
    }
}
