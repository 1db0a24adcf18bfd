/*
 * Tests the books tab and its category filter sheet against the stub server by reading what the
 * screen shows. Each test logs in as a student and opens the tab through openBooks, which must run
 * first because every other helper reads the books fragment it stores. Screen text is collected by
 * walking the view tree and skipping views that are not shown. A tap finds a text and climbs to
 * the nearest ancestor with a click listener, then settles the device so queued work and server
 * replies finish before the next assertion. The filter sheet is looked up in the books fragment's
 * child fragment manager under the tag "HOME", and a test treats it as open only while it is
 * registered there.
 */
package com.obratix.lms.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obratix.lms.app.books.BooksModel
import com.obratix.lms.app.books.books_frg
import com.obratix.lms.app.category.categoryBottomSheetFrg
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.viewer.viewer
import com.obratix.lms.stub.Book
import com.obratix.lms.stub.Device
import com.tapadoo.alerter.Alerter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The books tab (grid/card, opening a book) and the category/curriculum filter sheet. */
class BooksTest : AppTest() {
    /**
     * Only openBooks assigns this, so reading it before openBooks throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var books: books_frg

    /**
     * This is a getter that looks the view up on every read, so it always reflects the fragment's
     * current view after a reload.
     */
    private val list get() = books.requireView().findViewById<View>(R.id.lesson_list)
    /**
     * Holds the filter button's label, which the tests expect to read "All" before any filter and
     * then the chosen category's name.
     */
    private val filterLabel get() = books.requireView().findViewById<TextView>(R.id.filter).text.toString()

    /** Logs in as a student and opens the books tab from the bottom navigation. */
    private fun openBooks() {
        val main = loginAs("student1") as FragmentActivity
        main.click(R.id.books)
        // first throws if the tab did not add a books_frg, so a failed tab switch fails here
        // rather than later.
        books = main.supportFragmentManager.fragments.first { it is books_frg } as books_frg
        // The list fills from an asynchronous server reply, so waiting for a known title keeps
        // later assertions from reading an empty list.
        waitFor { "Math 5: Arithmetic" in list.texts() }
    }

    /** Opens the filter sheet from the filter button and waits for its categories; returns the sheet's view. */
    private fun openFilter(): View {
        books.requireView().findViewById<View>(R.id.filter_Btn).performClick()
        Device.settle()
        val sheet = books.childFragmentManager.findFragmentByTag("HOME") as categoryBottomSheetFrg
        // The sheet is a dialog fragment, so its rows live in the dialog window's decor view and
        // searches must start from there.
        val root = sheet.dialog!!.window!!.decorView
        // each category's curriculums have come when its expand button shows
        waitFor { listOf("All", "Mathematics", "Science", "English").all { root.expand(it)?.visibility == View.VISIBLE } }
        return root
    }

    /**
     * The expand button sits beside the category's label, so the lookup goes from the label found
     * by text to its parent row. The result is null when that label is not shown.
     */
    private fun View.expand(category: String) = (find(category)?.parent as View?)?.findViewById<View>(R.id.expand)

    private fun View.texts(): List<String> {
        // A view that is not shown adds nothing, and neither do its children, so collapsed or
        // hidden rows stay out of every list comparison.
        if (!isShown) return emptyList()
        val own = if (this is TextView && text.isNotBlank()) listOf(text.toString()) else emptyList()
        return own + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else emptyList()
    }

    /**
     * Searches depth-first in child order and returns the first shown TextView whose whole text
     * matches; the sequence stops at the first hit.
     */
    private fun View.find(text: String): View? =
        if (this is TextView && this.text.toString() == text && isShown) this
        else if (this is ViewGroup) (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(text) }.firstOrNull()
        else null

    /** Taps the row showing [text] as a finger would: the nearest view that handles the click. */
    private fun View.tap(text: String) {
        var view = find(text)!!
        // Requires some ancestor of the found text to take clicks, because the climb does not stop
        // until it finds one.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        Device.settle()
    }

    private val sheetOpen get() = books.childFragmentManager.findFragmentByTag("HOME") != null

    @Test
    fun booksTab_listsBooks_switchesToCards_opensABook() {
        openBooks()
        assertTrue("Books" in books.requireView().texts())
        assertEquals("All", filterLabel)
        assertTrue(list.texts().containsAll(listOf("Math 5: Geometry", "Science 5", "English Reader")))

        // a book without a file
        list.tap("English Reader")
        waitFor { shows("No book available") }

        // cards add the subject under the title
        books.requireView().findViewById<View>(R.id.card_btn).performClick()
        Device.settle()
        assertTrue(list.texts().containsAll(listOf("Math 5: Arithmetic", "Mathematics")))

        list.tap("Math 5: Arithmetic")
        waitFor { Device.front is viewer }
        val book = Device.front!!.intent.getSerializableExtra(common.CODE_EXTRA_VIEWR) as BooksModel
        assertEquals(server.contentUrl("book/12"), book.book_url)
    }

    @Test
    fun booksTab_scrolledToTheEnd_addsTheNextWindow() {
        (16..21).forEach { server.data.books.add(Book(it, 9, 51, "Reader $it", true)) }
        openBooks()
        val titles = listOf("Math 5: Arithmetic", "Math 5: Geometry", "Science 5", "English Reader") + (16..21).map { "Reader $it" }
        // Each poll scrolls far down to trigger the next page. It then compares all titles in
        // order: 4 seeded plus 6 added makes 10, so a skipped or repeated page fails.
        waitFor { (list as RecyclerView).scrollBy(0, 10_000); books.lessonsModel.map { it.title } == titles }
    }

    @Test
    fun filterSheet_category_closesAndReloadsItsBooks() {
        openBooks()
        openFilter().tap("Science")
        // Choosing a category closes the sheet at once, before the reload finishes.
        assertFalse(sheetOpen)
        waitFor { list.texts() == listOf("Science 5") }
        assertEquals("Science", filterLabel)
    }

    @Test
    fun filterSheet_closedBeforeItsReply_withoutCategories_orRefused_leavesTheBooks() {
        openBooks()
        val filter = books.requireView().findViewById<View>(R.id.filter_Btn)
        filter.performClick()
        // Only the main looper is idled, so the sheet sends its request but is cancelled before
        // the reply is handled.
        shadowOf(Looper.getMainLooper()).idle() // the sheet shows and asks for its lists
        (books.childFragmentManager.findFragmentByTag("HOME") as categoryBottomSheetFrg).dialog!!.cancel()
        Device.settle()
        assertFalse(sheetOpen)

        // With no categories on the server, the filter shows the nocurriculum alert instead of
        // opening the sheet.
        server.data.categories.clear()
        filter.performClick()
        Device.settle()
        assertTrue(shows(Device.app.getString(R.string.nocurriculum)))
        assertFalse(sheetOpen)

        // Hides the earlier alert so the next check cannot match its text.
        Alerter.hide()
        server.tokens.clear() // the server no longer knows the session
        filter.performClick()
        Device.settle()
        assertTrue(shows("Not allowed: please log in again"))
        assertFalse(sheetOpen)
        // The list loaded at the start must survive all three cases.
        assertTrue(list.texts().contains("Math 5: Arithmetic"))
    }

    @Test
    fun filterSheet_curriculum_showsItsBooks_orNoResults() {
        openBooks()
        var sheet = openFilter()
        // Expanding the category reveals its curriculum rows so they can be found by text.
        sheet.expand("Mathematics")!!.performClick()
        Device.settle()
        sheet.tap("Grade 5 Geometry")
        assertFalse(sheetOpen)
        waitFor { list.texts() == listOf("Math 5: Geometry") }
        assertEquals("Mathematics", filterLabel)

        // a curriculum without books
        sheet = openFilter()
        sheet.expand("Science")!!.performClick()
        Device.settle()
        sheet.tap("Grade 5 Earth Science")
        // This curriculum has no books, so the list shows a single "No results" row while the
        // label keeps the parent category.
        waitFor { list.texts() == listOf("No results") }
        assertEquals("Science", filterLabel)
    }
}
