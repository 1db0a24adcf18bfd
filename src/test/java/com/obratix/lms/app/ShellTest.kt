/*
 * Checks the main screen after login: the bottom tabs and their pager, the notifications list and
 * its links, push messages and their badges, the device-token upload, and a parent's child picker
 * and per-child graphs. Small helpers read the texts under a view, find a list row by its text,
 * press a bottom tab by position and hand a push payload straight to MyFirebaseMessagingService.
 * Each test logs in through loginAs, acts on the activity in front, and calls Device.settle or
 * waitFor after each action so that posted work and server replies are finished before the
 * asserts.
 */
package com.obratix.lms.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.Lessons.LessonNotification
import com.obratix.lms.app.Services.MyFirebaseMessagingService
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.child.ChildBottomSheetFrg
import com.obratix.lms.app.child.ChildModel
import com.obratix.lms.app.child.graph.graphActivity
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.viewer.viewer
import com.obratix.lms.stub.Device
import com.obratix.lms.stub.Notification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ShellTest : AppTest() {

    /**
     * Collects the text of every TextView under the view, depth first, hidden ones included.
     */
    private fun View.texts(): List<String> =
        if (this is TextView) listOf(text.toString()) else if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else emptyList()

    /** The row of a list that shows [text]. */
    private fun RecyclerView.row(text: String): View = (0 until childCount).map { getChildAt(it) }.first { text in it.texts() }

    /**
     * The BottomNavigationView's first child holds one view per menu item, so index is the item's
     * position in the bar.
     */
    private fun Activity.tab(index: Int) {
        (findViewById<BottomNavigationView>(R.id.nav_view).getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        Device.settle()
    }

    /** A push as Firebase hands it over: a notification payload and the data map. */
    private fun push(vararg data: Pair<String, String>) {
        // gcm.n.e set to 1 marks the bundle as carrying a notification payload, so the
        // RemoteMessage has a notification titled LMS besides the data map.
        val bundle = Bundle().apply { putString("gcm.n.e", "1"); putString("gcm.n.title", "LMS") }
        data.forEach { bundle.putString(it.first, it.second) }
        // The service is built directly and called on the test thread, so no Firebase connection
        // takes part.
        MyFirebaseMessagingService().onMessageReceived(RemoteMessage(bundle))
        Device.settle()
    }

    private fun loginParent(): Activity = loginAs("parent1")

    /** The child sheet a parent gets first, once it lists the children. */
    private fun childList(main: Activity): RecyclerView {
        var list: RecyclerView? = null
        // The lookup is repeated because the sheet fragment and its rows appear only after the
        // server replies; two rows means both of parent1's children are laid out.
        waitFor {
            list = (main as FragmentActivity).supportFragmentManager.findFragmentByTag("HOME")?.view?.findViewById(R.id.list)
            list?.childCount == 2
        }
        return list!!
    }

    @Test
    fun `tapping a tab shows its page, swiping selects its tab, and a student has no child button`() {
        val main = loginAs("student1")
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        main.tab(3)
        // Tab index 3 opens pager page 3, so the bar order and the page order match.
        assertEquals(3, pager.currentItem)
        // Changing the page without touching the bar checks the pager-to-bar link; page 1 belongs
        // to the books item.
        pager.currentItem = 1
        Device.settle()
        assertEquals(R.id.books, main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        // A student gets no child button; a parent does, as the parent test below checks.
        assertEquals(View.GONE, main.findViewById<View>(R.id.child_btn).visibility)
    }

    @Test
    fun `the notifications tab lists the user's notifications and opens the linked item`() {
        val main = loginAs("student1")
        main.tab(3)
        val list = main.findViewById<RecyclerView>(R.id.notif_lst)
        // Five is student1's notification count; the childCount check also waits for rows to be
        // laid out, since row only searches attached children.
        waitFor { list.adapter!!.itemCount == 5 && list.childCount > 0 }
        assertEquals("School is closed on Saturday", list.getChildAt(0).findViewById<TextView>(R.id.title_txt).text)
        val unlinked = list.row("School is closed on Saturday")
        // A notification with no linked item hides the canOpen marker, and tapping it opens
        // nothing, leaving the main activity in front.
        assertEquals(View.GONE, unlinked.findViewById<View>(R.id.canOpen).visibility)
        unlinked.performClick()
        Device.settle()
        assertSame(main, Device.front)
        // Scrolling lays out the last row so row can find it among the attached children.
        list.scrollToPosition(4)
        Device.settle()
        list.row("New lesson: Fractions 1").performClick()
        // A lesson notification opens LessonNotification, whose container in turn opens the item
        // in viewer.
        waitFor { Device.front is LessonNotification && shows("Fractions 1") }
        Device.front!!.click(R.id.container)
        waitFor { Device.front is viewer }
    }

    @Test
    fun `a user without notifications sees the empty row`() {
        val main = loginAs("student2")
        main.tab(3)
        val list = main.findViewById<RecyclerView>(R.id.notif_lst)
        waitFor { list.childCount == 1 && main.getString(R.string.noresult) in list.texts() }
    }

    @Test
    fun `pushes raise the chat badge, or the notifications badge and reload the list, until the tab is opened`() {
        val main = loginAs("student1") as bottom_navigiation
        val chatBadge = main.notificationBadgeChat!!
        // The count is read before the push so the assert below checks a rise of exactly one,
        // whatever the starting count.
        val chatCount = chatBadge.findViewById<TextView>(R.id.notificationsBadgeTextView).text.toString().toInt()
        // Target 0 is a chat message, carrying sender and receiver ids, and raises the chat badge
        // only.
        push("target" to "0", "text" to "Hello Sara", "fullname" to "Khaled Nasser", "avatar" to server.imageUrl("user901"),
            "created_at" to "2026-12-06 10:00:00", "date" to "2026-12-06", "message_id" to "99", "receiver" to "1001", "sender" to "901")
        assertEquals(View.VISIBLE, chatBadge.visibility)
        assertEquals("${chatCount + 1}", chatBadge.findViewById<TextView>(R.id.notificationsBadgeTextView).text)
        assertTrue(shows("Hello Sara"))

        (server.data.notifications as MutableList<Notification>)
            .add(Notification(7, 1001, 901, 2, 401, "Quiz tomorrow: Fractions quiz", "2026-12-06 09:00"))
        // Each of targets 1 to 4 counts on the notifications badge, so after the loop it reads 4
        // and the last message, News 4, is on screen.
        for (target in 1..4) push("target" to "$target", "fullname" to "Khaled Nasser", "message" to "News $target")
        val badge = main.notificationBadge!!
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("4", badge.findViewById<TextView>(R.id.notificationsBadgeTextView).text)
        assertTrue(shows("News 4"))
        val list = main.findViewById<RecyclerView>(R.id.notif_lst)
        waitFor { "Quiz tomorrow: Fractions quiz" in list.texts() }
        main.tab(3)
        // Opening the notifications tab hides its badge.
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun `a new device token reaches the server for the user`() {
        loginAs("student2")
        MyFirebaseMessagingService().onNewToken("device-token-2")
        // The token must be stored under 1002, the id of the student2 session that is logged in.
        waitFor { server.deviceTokens[1002] == "device-token-2" }
    }

    @Test
    fun `a parent first picks a child, whose name the books tab then shows`() {
        val main = loginParent()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.child_btn).visibility)
        val list = childList(main)
        val fragments = (main as FragmentActivity).supportFragmentManager
        // The first child sheet can't be dismissed, so a child must be picked before the shell is
        // usable.
        assertFalse((fragments.findFragmentByTag("HOME") as ChildBottomSheetFrg).isCancelable)
        list.row("Omar Ahmad").performClick()
        Device.settle()
        // Picking a row saves that child's id in common.selectedChild and removes the sheet.
        assertEquals(1002, common.selectedChild)
        assertNull(fragments.findFragmentByTag("HOME"))
        main.tab(1)
        assertTrue(shows("Omar Ahmad"))
    }

    @Test
    fun `a child list that fails shows the empty row, not the loader`() {
        val main = loginParent()
        childList(main).row("Omar Ahmad").performClick()
        Device.settle()
        server.tokens.clear() // the server no longer knows the session
        // Reopening the sheet now sends a child-list request that the server rejects.
        main.findViewById<View>(R.id.child_btn).performClick()
        Device.settle()
        val list = (main as FragmentActivity).supportFragmentManager.findFragmentByTag("HOME")!!.requireView().findViewById<RecyclerView>(R.id.list)
        // The list must hold only the empty row's text, with no loader and no children left from
        // before.
        assertEquals(listOf(main.getString(R.string.noresult)), list.texts())
    }

    @Test
    fun `a child's graph shows progress and result per subject and per curriculum, not for another's child`() {
        val main = loginParent()
        // graph_btn on Sara's row opens graphActivity for her.
        childList(main).row("Sara Ahmad").findViewById<View>(R.id.graph_btn).performClick()
        waitFor { Device.front is graphActivity }
        val chart1 = Device.front!!.findViewById<BarChart>(R.id.chart1)
        val chart2 = Device.front!!.findViewById<BarChart>(R.id.chart2)
        waitFor { chart1.data != null && chart2.data != null }
        // chart1 has one x label per subject and two data sets, each with one value per subject in
        // that order.
        assertEquals(listOf("Mathematics", "Science", "English"), chart1.xAxis.valueFormatter!!.values)
        assertEquals(listOf(91f, 67f, 50f), chart1.barData.dataSets[0].entries.map { it.y })
        assertEquals(listOf(52.5f, 90f, 55f), chart1.barData.dataSets[1].entries.map { it.y })
        // chart2 is per curriculum: four labels, and its first data set has one value for each.
        assertEquals(4, chart2.xAxis.valueFormatter!!.values.size)
        assertEquals(listOf(100f, 75f, 67f, 50f), chart2.barData.dataSets[0].entries.map { it.y })
        // Every bar's x must lie left of axisMaximum, so the axis is wide enough for all grouped
        // bars.
        for (chart in listOf(chart1, chart2)) assertTrue(chart.barData.dataSets.flatMap { it.entries }.all { it.x < chart.xAxis.axisMaximum })

        // Started for a child id that does not belong to parent1, the graph gets no data.
        val other = Device.start(Intent(Device.app, graphActivity::class.java).putExtra(common.CODE_EXTRA_CHILD_GRAPH, ChildModel(id = 901)))
        Device.settle()
        assertNull(other.findViewById<BarChart>(R.id.chart1).data)
    }
}
