/*
 * Tests the subject page reached from the home screen: its four tabs of lessons, homework, quizzes
 * and live classes, the grid and card layouts, the curriculum filter sheet, paging on scroll,
 * opening an item in the viewer, the lesson card activity and what holds after the activity is
 * re-created. openSubject walks the path a user takes: log in, pick this week's Sunday on the
 * calendar, switch the home tabs to assignments, tap the subject's card, and return the main_frg
 * that opens. Helpers walk the view tree and the nested fragment tree, reach each tab's fragment
 * through the pager adapter and tap views found by their text, settling after each action.
 */
package com.obratix.lms.app

import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obratix.lms.app.Lessons.LessonModel
import com.obratix.lms.app.Lessons.lesson_card
import com.obratix.lms.app.Lessons.lessons_frg
import com.obratix.lms.app.adapter.Tab_pager_adapter_fragment
import com.obratix.lms.app.assignments_frag.AssignmentsFragment
import com.obratix.lms.app.category.categoryBottomSheetFrg
import com.obratix.lms.app.main_frg.main_frg
import com.obratix.lms.app.resources_frg.ResourcesFragment
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.viewer.viewer
import com.obratix.lms.app.virtual_class.classFragment
import com.obratix.lms.stub.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

class SubjectTest : AppTest() {

    @Test
    fun `the subject page lists its lessons, homework and quizzes, in cards or a grid`() {
        val subject = openSubject("Mathematics")
        waitFor { "Fractions 1" in tab(subject, 0).texts() }
        // Each lesson shows its date and time as text of its own.
        assertTrue("2026-11-11 08:30:00" in tab(subject, 0).texts())
        select(subject, 1)
        waitFor { "Fractions worksheet" in tab(subject, 1).texts() }
        select(subject, 2)
        waitFor { "Fractions quiz" in tab(subject, 2).texts() }
        // grid_btn switches the lists of every tab at once, so both tab 0 and tab 2 are checked.
        subject.requireView().findViewById<View>(R.id.grid_btn).performClick()
        Device.settle()
        assertTrue(list(subject, 0).layoutManager is GridLayoutManager)
        assertTrue(list(subject, 2).layoutManager is GridLayoutManager)
        tab(subject, 0).requireView().findViewById<View>(R.id.filter_Btn).performClick()
        Device.settle()
        // The filter sheet is a dialog, so its views are searched from its window's decor view,
        // not the activity's.
        val sheet = fragments(subject.requireActivity()).filterIsInstance<categoryBottomSheetFrg>().first()
        tap(sheet.dialog!!.window!!.decorView, "Science")
        // Picking Science replaces the lessons with that subject's and shows the subject's name.
        waitFor { "Plants and light" in tab(subject, 0).texts() }
        assertTrue("Science" in tab(subject, 0).texts())
    }

    @Test
    fun `a picked curriculum lists only its lessons, also when the page comes back`() {
        val subject = openSubject("Mathematics")
        waitFor { "Fractions 1" in tab(subject, 0).texts() }
        tab(subject, 0).requireView().findViewById<View>(R.id.filter_Btn).performClick()
        Device.settle()
        val sheet = fragments(subject.requireActivity()).filterIsInstance<categoryBottomSheetFrg>().first().dialog!!.window!!.decorView
        // Four shown expand views mean the sheet's entries have loaded.
        waitFor { views(sheet).count { it.id == R.id.expand && it.isShown } == 4 }
        // Expanding Mathematics shows its curricula, of which Grade 5 Geometry is picked.
        tap(sheet, "Mathematics", R.id.expand)
        tap(sheet, "Grade 5 Geometry")
        val lessons = tab(subject, 0) as lessons_frg
        val shapes = listOf("Shapes 1", "Shapes 2", "Shapes 3")
        // lessonsModel is the fragment's own list, compared by titles in order, so an extra or
        // left-over lesson fails the check.
        waitFor { lessons.lessonsModel.map { it.title } == shapes }
        list(subject, 0).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { Device.front is viewer }
        Device.back()
        // Coming back from the viewer must keep the filter: the same three titles, not the full
        // list.
        waitFor { lessons.lessonsModel.map { it.title } == shapes }
    }

    @Test
    fun `scrolling to the end of a list loads its next window`() {
        val subject = openSubject("Mathematics")
        waitFor { "Fractions 1" in tab(subject, 0).texts() }
        // Each pass scrolls far down, which can ask for the next window, until the last lesson has
        // appeared; the adapter then holds all 8.
        waitFor { list(subject, 0).scrollBy(0, 10_000); "Shapes 3" in tab(subject, 0).texts() }
        assertEquals(8, list(subject, 0).adapter!!.itemCount)
    }

    @Test
    fun `a subject with nothing of a kind shows the empty cell`() {
        val subject = openSubject("Science")
        select(subject, 2)
        // Science has no quizzes, so tab 2 shows the noresult cell.
        waitFor { Device.app.getString(R.string.noresult) in tab(subject, 2).texts() }
    }

    @Test
    fun `a live class opens its page and records the presence, its reminder goes to the calendar`() {
        val subject = openSubject("Mathematics")
        select(subject, 3)
        waitFor { "Math help desk" in tab(subject, 3).texts() }
        // The tab's whole view serves as the row, since the class list holds only this one class.
        val row = tab(subject, 3).requireView()
        row.findViewById<View>(R.id.reminder).performClick()
        // The reminder leaves the app as an intent: the first one recorded must be a calendar
        // insert with the class title and an end after its start.
        waitFor { Device.external.size == 1 }
        val reminder = Device.external[0]
        assertEquals(Intent.ACTION_INSERT, reminder.action)
        assertEquals("Math help desk", reminder.getStringExtra(CalendarContract.Events.TITLE))
        assertTrue(reminder.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) >
            reminder.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        // Entering the class opens its link with ACTION_VIEW and, separately, reports user 1001 as
        // present at class 77 to the server.
        row.findViewById<View>(R.id.enter).performClick()
        waitFor { Device.external.size == 2 }
        val enter = Device.external[1]
        assertEquals(Intent.ACTION_VIEW, enter.action)
        assertEquals(server.contentUrl("vc/77"), enter.dataString)
        waitFor { server.presences.contains(1001 to 77) }
    }

    @Test
    fun `after the screen is re-created, another day lists each lesson and class once`() {
        openSubject("Mathematics")
        // recreate rebuilds the activity, so main_frg is looked up again in the new one rather
        // than reused.
        Device.front!!.recreate()
        Device.settle()
        val main = Device.front as FragmentActivity
        val subject = fragments(main).filterIsInstance<main_frg>().first()
        // Picking another day after the re-creation reloads the tabs, which must not add a lesson
        // or class twice.
        tap(main.findViewById(R.id.exOneCalendar), otherDay().dayOfMonth.toString())
        // the page's own fragments, kept through the re-creation
        val classes = subject.childFragmentManager.fragments.filterIsInstance<classFragment>().single()
        // More than one lessons_frg can be in the tree, so the one showing Fractions 1 is taken.
        val lessons = subject.childFragmentManager.fragments.filterIsInstance<lessons_frg>().first { "Fractions 1" in it.texts() }
        waitFor { classes.virtualModel.any { it.title == "Math help desk" } && lessons.lessonsModel.any { it.title == "Fractions 1" } }
        // The extra settle lets any second reply land before the duplicate checks.
        Device.settle()
        assertEquals(listOf("Math help desk"), classes.virtualModel.map { it.title })
        // distinct leaves the list unchanged only if no title appears twice.
        assertEquals(lessons.lessonsModel.map { it.title }.distinct(), lessons.lessonsModel.map { it.title })
    }

    @Test
    fun `an item opens its page in the viewer`() {
        val subject = openSubject("Mathematics")
        waitFor { "Fractions 1" in tab(subject, 0).texts() }
        list(subject, 0).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { Device.front is viewer }
        // shadowOf gives Robolectric's record of the last URL the WebView was asked to load.
        val url = shadowOf(Device.front!!.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals(server.contentUrl("item/101"), url)
        // The page is fetched from the test server to check it belongs to the lesson.
        assertTrue("Fractions 1" in URL(url).readText())
    }

    @Test
    fun `content without a path shows no book`() {
        loginAs("student1")
        Device.start(Intent(Device.app, viewer::class.java).putExtra(common.CODE_EXTRA_VIEWR, LessonModel(path = "")))
        Device.settle()
        // With an empty path the viewer shows the nobbook text instead of a page.
        assertTrue(shows(Device.app.getString(R.string.nobbook)))
    }

    @Test
    fun `the lesson card lists its item and opens it in the viewer`() {
        loginAs("student1")
        // lesson_card gets the list endpoint and the item id as extras and lists that item.
        Device.start(Intent(Device.app, lesson_card::class.java)
            .putExtra(common.CODE_EXTRA_M_URL, "home/quizzes?").putExtra(common.CODE_EXTRA_VIEWR_CARD_ID, "401"))
        waitFor { shows("Fractions quiz") }
        Device.front!!.findViewById<RecyclerView>(R.id.lesson_list).getChildAt(0).performClick()
        waitFor { Device.front is viewer }
        assertEquals(server.contentUrl("item/401"),
            shadowOf(Device.front!!.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun `a lesson card whose item can't be had shows the empty row`() {
        loginAs("student1")
        server.tokens.clear() // the server no longer knows the session
        Device.start(Intent(Device.app, lesson_card::class.java)
            .putExtra(common.CODE_EXTRA_M_URL, "home/quizzes?").putExtra(common.CODE_EXTRA_VIEWR_CARD_ID, "401"))
        // With the session unknown the request fails and the list shows the noresult row.
        waitFor { shows(Device.app.getString(R.string.noresult)) }
    }

    /** A day of the week on screen other than today. */
    private fun otherDay() = LocalDate.now().let { it.plusDays(if (it.dayOfWeek == DayOfWeek.SATURDAY) -1 else 1) }

    /** Logs in as student1, picks this week's Sunday, and taps the subject's card in the assignments grid. */
    private fun openSubject(name: String): main_frg {
        val main = loginAs("student1") as FragmentActivity
        // previousOrSame gives today when it is Sunday, otherwise steps back, e.g. three days from
        // a Wednesday; only the day number is tapped.
        val sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).dayOfMonth.toString()
        tap(main.findViewById(R.id.exOneCalendar), sunday)
        val home = fragments(main).filterIsInstance<ResourcesFragment>().first()
        // Home tab 1 holds AssignmentsFragment, where the subject cards are.
        home.requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        val assignments = fragments(main).filterIsInstance<AssignmentsFragment>().first()
        waitFor { name in assignments.texts() }
        // The tap goes to the card's image_gradient in the row that shows the name.
        tap(assignments.requireView(), name, R.id.image_gradient)
        return fragments(main).filterIsInstance<main_frg>().first()
    }

    /** Taps the view [id] (or the first that takes taps) in the row around the text [text]. */
    private fun tap(root: View, text: String, id: Int = View.NO_ID) {
        // Starts from the first shown TextView, in depth-first order, whose text equals [text]
        // exactly.
        var view = views(root).first { it.isShown && (it as? TextView)?.text?.toString() == text }
        // Climbs toward the root until an ancestor contains [id], or, with no id, until one has a
        // click listener; e.g. from a card's title it stops at the card.
        while (view.findViewById<View>(id) == null && (id != View.NO_ID || !view.hasOnClickListeners())) view = view.parent as View
        (view.findViewById(id) ?: view).performClick()
        Device.settle()
    }

    /**
     * Lists the view and all its descendants, parents before children, hidden ones included.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun fragments(activity: FragmentActivity): List<Fragment> {
        // Recurses into each fragment's child manager, so fragments nested in pagers or other
        // fragments are found too.
        fun all(list: List<Fragment>): List<Fragment> = list + list.flatMap { all(it.childFragmentManager.fragments) }
        return all(activity.supportFragmentManager.fragments)
    }

    /**
     * A tab's fragment is reached through the pager adapter's getItem, not through the fragment
     * manager.
     */
    private fun tab(subject: main_frg, i: Int): Fragment =
        (subject.requireView().findViewById<ViewPager>(R.id.pagerLessons).adapter as Tab_pager_adapter_fragment).getItem(i)

    private fun list(subject: main_frg, i: Int) = tab(subject, i).requireView().findViewById<RecyclerView>(R.id.lesson_list)

    private fun select(subject: main_frg, i: Int) {
        subject.requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(i)!!.select()
        Device.settle()
    }

    private fun Fragment.texts() = view?.texts() ?: emptyList()

    private fun View.texts(): List<String> = when {
        // Unlike the texts in ShellTest, a view that is not shown is skipped with all it contains.
        !isShown -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
