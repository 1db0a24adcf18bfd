/*
 * Tests the home screen after login: the calendar in week or month mode, the date label, and the
 * day's schedule and subject grid. The schedule and the grid are child fragments of
 * ResourcesFragment, and the item dialogs open from them. Expected days are computed from
 * LocalDate.now() with weeks starting on Sunday. Some tests therefore pick a day relative to today
 * and branch when today would be the day under test. The fragment getters look everything up again
 * on each read. Taps go to a view found by its exact visible text, or its nearest clickable
 * ancestor, and are followed by Device.settle.
 */
package com.obratix.lms.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obratix.lms.app.Lessons.LessonModel
import com.obratix.lms.app.assignments_frag.AssignmentsFragment
import com.obratix.lms.app.calender.ui.CalendarView
import com.obratix.lms.app.inbox.Chat.Chatting
import com.obratix.lms.app.main_frg.main_frg
import com.obratix.lms.app.privacy.Privacy
import com.obratix.lms.app.resources_frg.ResourcesFragment
import com.obratix.lms.app.schoolSchedule_Frag.ItemScheduleDialogFragment
import com.obratix.lms.app.schoolSchedule_Frag.SchoolScheduleFragment
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.viewer.viewer
import com.obratix.lms.stub.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import java.util.Locale

class HomeTest : AppTest() {
    /**
     * The date label reads as a short English weekday, a comma, then day/month/four-digit year
     * with no space.
     */
    private val label = DateTimeFormatter.ofPattern("EE,dd/MM/yyyy", Locale.ENGLISH)
    private val today = LocalDate.now()
    /** a day of the week on screen (weeks start on Sunday in the test locale) */
    private fun thisWeek(day: DayOfWeek) = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).with(TemporalAdjusters.nextOrSame(day))

    private lateinit var main: Activity
    /**
     * This takes the first ResourcesFragment, and the schedule, grid and calendar getters below
     * are all reached through it.
     */
    private val home get() = (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ResourcesFragment>().first()
    private val schedule get() = home.childFragmentManager.fragments.filterIsInstance<SchoolScheduleFragment>().first()
    private val assignments get() = home.childFragmentManager.fragments.filterIsInstance<AssignmentsFragment>().first()
    private val calendar get() = main.findViewById<CalendarView>(R.id.exOneCalendar)
    private val dialog: ItemScheduleDialogFragment
        get() { Device.settle(); return (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ItemScheduleDialogFragment>().last() }

    private fun texts(view: View?): List<String> = when {
        // Unlike the other texts helpers, this checks only each view's own visibility, not whether
        // it is shown on screen, and it keeps blank texts.
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the view and all of its descendants in pre-order, so first matches the outermost
     * view.
     */
    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Taps what shows [text]: the view itself or the row around it that takes taps. */
    private fun View.click(text: String) {
        var view = views(this).first { it.isShown && (it as? TextView)?.text?.toString() == text }
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        Device.settle()
    }

    /** The row at [position] of [list], scrolled into view. */
    private fun item(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        Device.settle()
        // findViewByPosition returns null until the row is laid out, so the list scrolls and
        // settles first.
        return list.layoutManager!!.findViewByPosition(position)!!
    }

    private fun openHome() { main = loginAs("student1") }

    /**
     * Taps the cell showing the day-of-month number. In week mode only seven cells show, so the
     * number points to one cell.
     */
    private fun tapDay(day: LocalDate) = calendar.click(day.dayOfMonth.toString())

    private fun showsDay(day: LocalDate) = assertEquals(day.format(label), main.findViewById<TextView>(R.id.date).text.toString())

    @Test
    fun `a tapped day, forward, back and today each load that day`() {
        openHome()
        showsDay(today)
        // Avoids tapping today: it picks Tuesday unless today is Tuesday, and then Wednesday. The
        // expected first row depends on which was picked.
        val day = thisWeek(if (today.dayOfWeek == DayOfWeek.TUESDAY) DayOfWeek.WEDNESDAY else DayOfWeek.TUESDAY)
        tapDay(day)
        showsDay(day)
        assertTrue(texts(item(schedule.recyclerView, 0)).containsAll(
            if (day.dayOfWeek == DayOfWeek.TUESDAY) listOf("Science", "The water cycle") else listOf("English", main.getString(R.string.nolesson))))
        // In week mode, forward moves to the next week's Sunday, whatever day was selected.
        main.click(R.id.forword)
        showsDay(thisWeek(DayOfWeek.SUNDAY).plusWeeks(1))
        assertTrue(texts(item(schedule.recyclerView, 0)).containsAll(listOf("Mathematics", "Fractions 1")))
        assertEquals(3, schedule.recyclerView.adapter!!.itemCount)
        // Going back lands on this week's Sunday, not on the day tapped earlier.
        main.click(R.id.backword)
        showsDay(thisWeek(DayOfWeek.SUNDAY))
        main.click(R.id.todayAction)
        showsDay(today)
        assertTrue(texts(calendar).contains(today.dayOfMonth.toString()))
    }

    @Test
    fun `week and month mode switch, month mode steps a month`() {
        openHome()
        assertEquals(7, texts(calendar).size)
        main.click(R.id.month)
        val sunday = thisWeek(DayOfWeek.SUNDAY)
        // Month mode opens the month the week ends in. A week that crosses into a new month opens
        // that month's 1st; otherwise it opens the 1st of the week's own month.
        val month = if (sunday.month == sunday.plusDays(6).month) sunday.withDayOfMonth(1) else sunday.plusMonths(1).withDayOfMonth(1)
        // The mode button's text now offers week mode.
        assertEquals(main.getString(R.string.week), main.findViewById<TextView>(R.id.month).text.toString())
        assertEquals((1..month.lengthOfMonth()).map { "$it" }, texts(calendar))
        showsDay(month)
        main.click(R.id.forword)
        showsDay(month.plusMonths(1))
        // Stepping forward in month mode moves a whole month, so the cell count follows that
        // month's length.
        assertEquals(month.plusMonths(1).lengthOfMonth(), texts(calendar).size)
        main.click(R.id.month)
        assertEquals(main.getString(R.string.home_month), main.findViewById<TextView>(R.id.month).text.toString())
        assertEquals(7, texts(calendar).size)
        // Returning to week mode shows the week that contains the 1st of the month shown.
        assertTrue(texts(calendar).contains("1"))
    }

    @Test
    fun `the day's subjects, their item dialog, chat and book`() {
        openHome()
        tapDay(thisWeek(DayOfWeek.SUNDAY))
        val cards = schedule.recyclerView
        assertTrue(texts(item(cards, 0)).containsAll(listOf("1", "Mathematics", "Fractions 1", "Khaled Nasser")))
        assertTrue(texts(item(cards, 1)).containsAll(listOf("2", "Science", "Plants and light", "Lina Haddad")))
        item(cards, 0).click(main.getString(R.string.homework))
        val sheet = dialog.dialog!!.window!!.decorView
        // The homework dialog's title joins the subject and the type, and lists the items with
        // their percentage.
        assertTrue(texts(sheet).containsAll(listOf("Mathematics - Homework", "Draw three triangles", "Fractions worksheet", "90.0 %")))
        sheet.click("Draw three triangles")
        assertTrue(Device.front is viewer)
        // The viewer receives the item as a LessonModel whose path is the stub's content URL for
        // item 302.
        assertEquals(server.contentUrl("item/302"), (Device.front!!.intent.getSerializableExtra(common.CODE_EXTRA_VIEWR) as LessonModel).path)
        Device.back()
        item(cards, 0).findViewById<View>(R.id.book).performClick()
        Device.settle()
        assertEquals(server.contentUrl("book/12"), (Device.front!!.intent.getSerializableExtra(common.CODE_EXTRA_VIEWR) as LessonModel).path)
        Device.back()
        item(cards, 0).findViewById<View>(R.id.chat).performClick()
        Device.settle()
        assertTrue(Device.front is Chatting)
        Device.back()
        // The third subject has no book, so its book button shows the nobbook alert instead of
        // opening the viewer.
        item(cards, 2).findViewById<View>(R.id.book).performClick()
        Device.settle()
        assertTrue(shows(main.getString(R.string.nobbook)))
    }

    @Test
    fun `after a day with lessons, a first subject without one opens no lesson sheet`() {
        openHome()
        tapDay(thisWeek(DayOfWeek.TUESDAY))
        assertTrue("The water cycle" in texts(item(schedule.recyclerView, 0)))
        tapDay(thisWeek(DayOfWeek.WEDNESDAY))
        val row = item(schedule.recyclerView, 0)
        assertTrue(texts(row).containsAll(listOf("English", main.getString(R.string.nolesson))))
        // The row still shows nolesson after a day that had lessons. Tapping its details must not
        // open a sheet for the earlier day's lesson.
        row.findViewById<View>(R.id.lessondet).performClick()
        Device.settle()
        assertTrue((main as FragmentActivity).supportFragmentManager.fragments.none { it is ItemScheduleDialogFragment })
    }

    @Test
    fun `a pull to refresh that fails stops the spinner`() {
        openHome()
        val swipe = schedule.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        // The refresh request is refused, and the spinner must stop even on that failure path.
        server.tokens.clear() // the server no longer knows the session
        swipe.isRefreshing = true
        schedule.onRefresh() // what the pull calls
        Device.settle()
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun `the day's classes that arrive while the app is in the background show when it comes back`() {
        openHome()
        main.findViewById<View>(R.id.fab).performClick()
        // Another activity comes in front before the virtual-class reply arrives, so the reply is
        // handled while home is in the background.
        Device.start(Intent(Device.app, Privacy::class.java)) // another screen comes in front before the reply
        Device.settle()
        Device.back()
        assertTrue(texts(dialog.dialog!!.window!!.decorView).contains("Math help desk"))
    }

    @Test
    fun `the day's virtual classes, a live one entered, one not live refused`() {
        openHome()
        main.click(R.id.fab)
        var sheet = dialog.dialog!!.window!!.decorView
        assertTrue(texts(sheet).containsAll(listOf("Math help desk", "Science lab live", "Khaled Nasser", today.toString())))
        // Lists the enter buttons in the order they appear in the sheet, so the first belongs to
        // the first class.
        val enter = views(sheet).filter { it.id == R.id.enter }
        assertEquals(main.getString(R.string.enter_session), (enter[0] as TextView).text.toString())
        enter[0].performClick()
        // Robolectric records the started activity: an ACTION_VIEW intent for class 77's URL.
        val opened = shadowOf(Device.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(server.contentUrl("vc/77"), opened.dataString)
        Device.settle()
        // Entering also records on the server that user 1001 is present in class 77.
        assertEquals(listOf(1001 to 77), server.presences)
        dialog.dismiss()
        // Moves to tomorrow, or to yesterday on a Saturday, so the day stays inside the
        // Sunday-start week that week mode shows.
        tapDay(today.plusDays(if (today.dayOfWeek == DayOfWeek.SATURDAY) -1 else 1))
        main.click(R.id.fab)
        sheet = dialog.dialog!!.window!!.decorView
        assertTrue(texts(sheet).contains(main.getString(R.string.is_live_no)))
        sheet.click(main.getString(R.string.nosession))
        assertTrue(shows(main.getString(R.string.nosession)))
        // Refusing a class that is not live adds no presence.
        assertEquals(listOf(1001 to 77), server.presences)
    }

    @Test
    fun `the day's subjects with their counts open the subject page`() {
        openHome()
        tapDay(thisWeek(DayOfWeek.SUNDAY))
        val grid = assignments.recyclerView
        val math = item(grid, 0)
        // A card lists the subject, then each type with its count in parentheses: 2 homework, 1
        // quiz, 1 virtual class.
        assertEquals(listOf("Mathematics", main.getString(R.string.homework), "(2)", main.getString(R.string.quizziz), "(1)",
            main.getString(R.string.virtualclass), "(1)"), texts(math))
        math.findViewById<View>(R.id.image_gradient).performClick()
        Device.settle()
        // Tapping the card's image replaces the grid's children with a single main_frg.
        assertTrue(assignments.childFragmentManager.fragments.single() is main_frg)
    }

    @Test
    fun `a day's reply that arrives after the app closed is dropped`() {
        openHome()
        val grid = assignments
        main.finish()
        Device.settle()
        // Calls the presenter directly as if a reply came after the activity finished. This must
        // not throw, and the model is expected to hold 3 entries afterwards.
        grid.mPresenter!!.scheduleTap(thisWeek(DayOfWeek.SUNDAY).toString()) // a reply still on its way
        Device.settle()
        assertEquals(3, grid.schedulModel.size)
    }

    @Test
    fun `an empty day shows the empty animation in both tabs`() {
        openHome()
        tapDay(thisWeek(DayOfWeek.FRIDAY))
        for (view in listOf(schedule.requireView(), assignments.requireView())) {
            // Both tabs show the empty animation and hide their list for a day with nothing
            // scheduled.
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.animation_view).visibility)
            assertFalse(view.findViewById<View>(R.id.recyclerView).isShown)
        }
    }
}
