/*
 * Tests the inbox, a single conversation, user search and incoming chat pushes through the UI
 * against the stub server. Most tests log in as student1, who is user 1001 in the server data.
 * Lists are read as the visible texts of each RecyclerView child, dropping children that show
 * nothing. Pushes are built as RemoteMessage bundles and passed straight to the messaging
 * service's onMessageReceived, either on the test thread or on a separate thread. Device.settle
 * then lets the main looper apply their effects. Server data is changed before login or before a
 * push, so what the app fetches matches what the push announces.
 */
package com.obratix.lms.app

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.Helper.UserConfig
import com.obratix.lms.app.Services.MyFirebaseMessagingService
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.inbox.Chat.Chatting
import com.obratix.lms.app.inbox.Inbox.inbox_frg
import com.obratix.lms.app.inbox.Search.Chat_search
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import com.obratix.lms.stub.Device
import com.obratix.lms.stub.Message
import com.obratix.lms.stub.User
import org.junit.Assert.assertEquals
import org.junit.Test

class ChatTest : AppTest() {

    @Test
    fun `the inbox lists conversations with unread counts, opening one resets its count, the badge shows the total`() {
        val main = loginAs("student1") as bottom_navigiation
        // The badge starts at the total unread count, 3, which is the 1 and 2 of the two
        // conversations added together.
        val badge = main.notificationBadgeChat!!
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals(listOf("3"), badge.texts())
        val inbox = openInbox(main)
        // Each row lists the partner's name and then its unread count; a count of zero shows no
        // text.
        assertEquals(listOf(listOf("Lina Haddad", "1"), listOf("Khaled Nasser", "2")), inbox.rows())
        // Child 1 is the second conversation, the one with two unread messages.
        inbox.getChildAt(1).performClick()
        waitFor { Device.front is Chatting }
        Device.settle()
        Device.back()
        // After returning, only the opened conversation loses its count, so the badge total falls
        // from 3 to 1.
        waitFor { inbox.rows() == listOf(listOf("Lina Haddad", "1"), listOf("Khaled Nasser")) }
        waitFor { badge.texts() == listOf("1") }
    }

    @Test
    fun `a user with no conversations sees the empty row and no badge`() {
        val main = loginAs("student2") as bottom_navigiation
        // With nothing unread the badge is gone entirely, not just empty.
        assertEquals(View.GONE, main.notificationBadgeChat!!.visibility)
        val inbox = openInbox(main)
        // An empty inbox still shows one row, the noresult string, which is also why openInbox's
        // non-empty wait returns here.
        waitFor { inbox.rows() == listOf(listOf(main.getString(R.string.noresult))) }
    }

    @Test
    fun `the conversation shows the messages by side, and a sent message joins it`() {
        val chat = openChatWithKhaled()
        assertEquals("Khaled Nasser", chat.title)
        val list = chat.findViewById<RecyclerView>(R.id.chatList)
        // The first window of the conversation holds 21 messages.
        assertEquals(21, list.adapter!!.itemCount)
        val last = list.getChildAt(list.childCount - 1)
        assertEquals("Fractions question 23", last.texts()[0])
        // Masking with RELATIVE_HORIZONTAL_GRAVITY_MASK keeps only the horizontal bits. The other
        // user's message sits at START and the user's own at END.
        assertEquals(Gravity.START, (last as LinearLayout).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK)
        val mine = list.getChildAt(list.childCount - 2) as LinearLayout
        assertEquals(Gravity.END, mine.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK)

        chat.type(R.id.message_txt_send, "See you tomorrow")
        chat.click(R.id.send_btn)
        // The sent text becomes the last row; after that the input box must be empty.
        waitFor { list.getChildAt(list.childCount - 1).texts()[0] == "See you tomorrow" }
        assertEquals("", chat.findViewById<TextView>(R.id.message_txt_send).text.toString())
        val sent = server.data.messages.last()
        // The server stores the message from 1001 to 901, unread.
        assertEquals(listOf(1001, 901, "See you tomorrow", false), listOf(sent.from, sent.to, sent.text, sent.read))
    }

    @Test
    fun `an empty message is not sent`() {
        val chat = openChatWithKhaled()
        val count = server.data.messages.size
        // With an empty input box, sending adds nothing on the server or in the list.
        chat.click(R.id.send_btn)
        assertEquals(count, server.data.messages.size)
        assertEquals(21, chat.findViewById<RecyclerView>(R.id.chatList).adapter!!.itemCount)
    }

    @Test
    fun `scrolling to the top loads the older messages above`() {
        val chat = openChatWithKhaled()
        val list = chat.findViewById<RecyclerView>(R.id.chatList)
        list.scrollToPosition(0)
        // Reaching the top loads the older messages, taking the count from 21 to 23 with the two
        // older ones placed above.
        waitFor { list.adapter!!.itemCount == 23 }
        Device.settle()
        // The list scrolls to the top again because the inserted rows moved the earlier first row
        // down, so the top two rows are the older messages.
        list.scrollToPosition(0)
        Device.settle()
        assertEquals(listOf("Fractions question 1", "Fractions question 2"), (0..1).map { list.getChildAt(it).texts()[0] })
        assertEquals(23, list.adapter!!.itemCount)
    }

    @Test
    fun `a pushed chat message appears once in the open conversation`() {
        val chat = openChatWithKhaled()
        // The message is stored on the server before the push, so any fetch the push triggers
        // finds it.
        server.data.messages.add(Message(600, 901, 1001, "Are you ready?", "2026-12-10 12:00:00", false))
        MyFirebaseMessagingService().onMessageReceived(chatPush(901, 600, "Are you ready?"))
        Device.settle()
        val list = chat.findViewById<RecyclerView>(R.id.chatList)
        assertEquals("Are you ready?", list.getChildAt(list.childCount - 1).texts()[0])
        // 21 plus 1 makes 22, so the pushed message is counted once even if both the push and a
        // fetch deliver it.
        assertEquals(22, list.adapter!!.itemCount)
    }

    @Test
    fun `a push of another conversation stays out of the open one, and one from Firebase's thread joins on the main thread`() {
        val chat = openChatWithKhaled() as Chatting
        val list = chat.findViewById<RecyclerView>(R.id.chatList)
        server.data.messages.add(Message(601, 902, 1001, "Hi from Lina", "2026-12-10 12:01:00", false))
        MyFirebaseMessagingService().onMessageReceived(chatPush(902, 601, "Hi from Lina"))
        Device.settle()
        // A push from user 902 is for another conversation, so the open one stays at 21.
        assertEquals(21, list.adapter!!.itemCount)

        server.data.messages.add(Message(602, 901, 1001, "Are you ready?", "2026-12-10 12:02:00", false))
        // This thread stands in for Firebase's worker thread, and join makes the test wait until
        // onMessageReceived has returned.
        val firebase = Thread { MyFirebaseMessagingService().onMessageReceived(chatPush(901, 602, "Are you ready?")) }
        firebase.start()
        firebase.join()
        // After join the model is still 21, so the change must have been posted to the main thread
        // and applied only on settle.
        assertEquals(21, chat.inboxUserModel.size) // the list is not touched off the main thread
        Device.settle()
        assertEquals("Are you ready?", list.getChildAt(list.childCount - 1).texts()[0])
        assertEquals(22, list.adapter!!.itemCount)
    }

    @Test
    fun `the search lists matching users, a result opens the conversation, the other user sees the message`() {
        val main = loginAs("student1")
        openInbox(main as bottom_navigiation)
        // single() also checks that exactly one inbox fragment exists.
        main.supportFragmentManager.fragments.filterIsInstance<inbox_frg>().single().view!!
            .findViewById<View>(R.id.searchBox_btn).performClick()
        waitFor { Device.front is Chat_search }
        Device.settle()
        val search = Device.front!!
        val users = search.findViewById<RecyclerView>(R.id.user_lst)
        assertEquals(listOf("Khaled Nasser", "Lina Haddad", "Omar Ahmad", "Rami Odeh"), users.rows().map { it[0] })
        search.type(R.id.searchWord, "zzz")
        // A query with no match shows the one noresult row.
        waitFor { users.rows() == listOf(listOf(search.getString(R.string.noresult))) }
        search.type(R.id.searchWord, "oma")
        // The lowercase query matches a capitalised name, so matching ignores case.
        waitFor { users.rows() == listOf(listOf("Omar Ahmad")) }
        users.getChildAt(0).performClick()
        waitFor { Device.front is Chatting }
        Device.settle()
        val chat = Device.front!!
        assertEquals("Omar Ahmad", chat.title)
        // A user with no shared messages opens onto the noresult row.
        assertEquals(listOf(listOf(chat.getString(R.string.noresult))), chat.findViewById<RecyclerView>(R.id.chatList).rows())
        chat.type(R.id.message_txt_send, "Hi Omar")
        chat.click(R.id.send_btn)
        waitFor { server.data.messages.any { it.text == "Hi Omar" && it.to == 1002 } }

        // Omar, on his phone
        Device.shutdown()
        // Deleting the local database, the session and the config acts like a second phone, so the
        // next login starts clean instead of restoring the first user.
        Device.app.deleteDatabase("loginAppDataBaseObratix")
        common.session = null
        userConfig = UserConfig()
        val inbox = openInbox(loginAs("student2") as bottom_navigiation)
        // The receiver sees the sender's conversation with one unread message.
        waitFor { inbox.rows() == listOf(listOf("Sara Ahmad", "1")) }
    }

    @Test
    fun `past six rows the inbox and the search add the next window after the rows shown`() {
        (1..5).forEach {
            server.data.users.add(User(910 + it, "teacher1$it", "pass1234", "Teacher $it", "", "", "", "", "", "teacher", "", null))
            // Each added teacher sends one already-read message, and a higher index gets a later
            // timestamp.
            server.data.messages.add(Message(700 + it, 910 + it, 1001, "Hello", "2026-11-0$it 09:00:00", true))
        }
        val main = loginAs("student1") as bottom_navigiation
        openInbox(main)
        val inbox = main.supportFragmentManager.fragments.filterIsInstance<inbox_frg>().single()
        // With 2 existing plus 5 added there are 7 rows, more than six. The next window must
        // therefore be appended after the shown rows, newest teacher first.
        val partners = listOf("Lina Haddad", "Khaled Nasser") + (5 downTo 1).map { "Teacher $it" }
        waitFor { inbox.inboxUserModel.map { it.fullname } == partners }
        Device.settle()
        // Checking again after settle catches a late window that repeats or reorders rows.
        assertEquals(partners, inbox.inboxUserModel.map { it.fullname })

        inbox.view!!.findViewById<View>(R.id.searchBox_btn).performClick()
        waitFor { Device.front is Chat_search }
        val search = Device.front as Chat_search
        // The search lists 4 existing plus 5 added users, with teachers in ascending order.
        val users = listOf("Khaled Nasser", "Lina Haddad", "Omar Ahmad", "Rami Odeh") + (1..5).map { "Teacher $it" }
        waitFor { search.inboxUserModel.map { it.fullname } == users }
        Device.settle()
        assertEquals(users, search.inboxUserModel.map { it.fullname })
    }

    @Test
    fun `typing while many users are listed, then scrolling before the reply, lists the matches`() {
        (1..10).forEach { server.data.users.add(User(940 + it, "teacher4$it", "pass1234", "Teacher $it", "", "", "", "", "", "teacher", "", null)) }
        val main = loginAs("student1") as bottom_navigiation
        openInbox(main)
        main.supportFragmentManager.fragments.filterIsInstance<inbox_frg>().single().view!!
            .findViewById<View>(R.id.searchBox_btn).performClick()
        waitFor { Device.front is Chat_search }
        val search = Device.front as Chat_search
        // The 4 existing users plus 10 added teachers make 14 before typing.
        waitFor { search.inboxUserModel.size == 14 }
        Device.settle()
        val users = search.findViewById<RecyclerView>(R.id.user_lst)
        search.findViewById<EditText>(R.id.searchWord).setText("Teacher 1")
        // Scrolling before the search reply may request another page of the unfiltered list. The
        // result must still hold only the substring matches "Teacher 1" and "Teacher 10".
        users.scrollBy(0, 500)
        Device.settle()
        assertEquals(listOf("Teacher 1", "Teacher 10"), users.rows().map { it[0] })
    }

    /** A chat message pushed as Firebase hands it over, from [sender] to Sara. */
    private fun chatPush(sender: Int, id: Int, text: String): RemoteMessage {
        // The sender must exist in the server data, or !! throws.
        val name = server.user(sender)!!.fullname
        val push = Bundle()
        mapOf("gcm.n.e" to "1", "gcm.notification.title" to name, "target" to "0", "text" to text,
            "fullname" to name, "avatar" to server.imageUrl("user$sender"), "created_at" to "2026-12-10 12:00:00",
            "date" to "12:00", "message_id" to "$id", "receiver" to "1001", "sender" to "$sender"
        ).forEach { (key, value) -> push.putString(key, value) }
        // RemoteMessage wraps the bundle the way Firebase hands it to the service: the
        // notification title plus the chat fields the app reads.
        return RemoteMessage(push)
    }

    private fun openChatWithKhaled(): Activity {
        val inbox = openInbox(loginAs("student1") as bottom_navigiation)
        // Child 1 is the second inbox row, the conversation these tests call Khaled's.
        inbox.getChildAt(1).performClick()
        waitFor { Device.front is Chatting }
        Device.settle()
        return Device.front!!
    }

    /** Taps the chat tab and returns the inbox list once it has loaded. */
    private fun openInbox(main: bottom_navigiation): RecyclerView {
        main.findViewById<View>(R.id.navigation_chat).performClick()
        Device.settle()
        val list = main.supportFragmentManager.fragments.filterIsInstance<inbox_frg>().single().inboxUser_list!!
        // Waiting for any row covers both a loaded list and the single noresult row.
        waitFor { list.rows().isNotEmpty() }
        return list
    }

    /** The texts of each row a list shows. */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it).texts() }.filter { it.isNotEmpty() }

    /**
     * Only shown, non-blank TextViews count, and a hidden group hides all of its children.
     */
    private fun View.texts(): List<String> = when {
        !isShown -> emptyList()
        this is TextView -> if (text.isBlank()) emptyList() else listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
