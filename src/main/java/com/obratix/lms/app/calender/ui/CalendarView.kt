/*
 * Pages through a range of months, one RecyclerView item per page, with snapping so a swipe lands
 * on a whole page. setup stores the range and first weekday, and generate turns them into
 * CalendarMonth pages of weeks; changing inDateStyle, maxRowCount or hasBoundaries also
 * regenerates them. PageAdapter reports no pages until a DayBinder is set, and each page is a grid
 * of cells that the binder creates and fills. currentPage tracks the visible page and feeds the
 * month listener and the visible-day queries.
 */
package com.obratix.lms.app.calender.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.obratix.lms.app.calender.model.CalendarDay
import com.obratix.lms.app.calender.model.CalendarMonth
import com.obratix.lms.app.calender.model.InDateStyle
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.temporal.TemporalAdjusters

/**
 * A horizontal, paged calendar between two months. Each page holds [maxRowCount] weeks starting on the given weekday:
 * with [hasBoundaries] a page belongs to one month (its other days stay blank), without them the weeks run on.
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    /**
     * Each setter rebuilds the pages at once; before setup, generate returns without change
     * because no range is stored yet.
     */
    var inDateStyle: InDateStyle = InDateStyle.NONE
        set(value) { field = value; generate() }
    /**
     * Must be at least 1, because weeks uses it as a modulo divisor and each page holds exactly
     * this many rows.
     */
    var maxRowCount: Int = 6
        set(value) { field = value; generate() }
    var hasBoundaries: Boolean = true
        set(value) { field = value; generate() }

    /**
     * Null until setup; shows dereferences them with !!, which is only reached once pages exist.
     */
    private var startMonth: YearMonth? = null
    private var endMonth: YearMonth? = null
    private var firstDayOfWeek: DayOfWeek = DayOfWeek.SUNDAY
    private var months: List<CalendarMonth> = emptyList()
    /**
     * Index into months of the page last reported or scrolled to.
     */
    private var currentPage = 0
    private var dayBinder: DayBinder<ViewContainer>? = null
    private var monthScrollListener: MonthScrollListener? = null

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(this)
        adapter = PageAdapter()
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only an idle scroll that settles on a fully visible page different from
                // currentPage reports a month, so each page change is reported once.
                val page = (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                if (newState == SCROLL_STATE_IDLE && page != NO_POSITION && page != currentPage) {
                    currentPage = page
                    monthScrollListener?.invoke(months[page])
                }
            }
        })
    }

    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        this.startMonth = startMonth
        this.endMonth = endMonth
        this.firstDayOfWeek = firstDayOfWeek
        generate()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : ViewContainer> setDayBinder(binder: DayBinder<T>) {
        dayBinder = binder as DayBinder<ViewContainer>
        // Needed because the adapter reports zero pages until a binder is set.
        notifyCalendarChanged()
    }

    fun setMonthScrollListener(listener: MonthScrollListener) {
        monthScrollListener = listener
    }

    /**
     * Picks the first page on which the date has a shown cell; a date on no page gives -1, and
     * scrollToPage then does nothing.
     */
    fun scrollToDate(date: LocalDate) =
        scrollToPage(months.indexOfFirst { month -> month.weekDays.any { week -> week.any { it.date == date && shows(month, date) } } })

    fun scrollToMonth(month: YearMonth) = scrollToPage(months.indexOfFirst { it.yearMonth == month })

    fun notifyCalendarChanged() {
        adapter?.notifyDataSetChanged()
    }

    fun findFirstVisibleDay(): CalendarDay? = shownDays().firstOrNull()

    fun findLastVisibleDay(): CalendarDay? = shownDays().lastOrNull()

    /**
     * Days of the current page that have a visible cell, in row order, or an empty list when there
     * are no pages.
     */
    private fun shownDays(): List<CalendarDay> =
        months.getOrNull(currentPage)?.let { month -> month.weekDays.flatten().filter { shows(month, it.date) } } ?: emptyList()

    private fun scrollToPage(page: Int) {
        if (page < 0) return
        // currentPage is set before scrolling, so the scroll listener's check sees no change and
        // the month is reported only once, on the line below.
        currentPage = page
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(page, 0)
        monthScrollListener?.invoke(months[page])
    }

    /** Whether [date] has a cell of its own on the page [month] (the others stay blank). */
    private fun shows(month: CalendarMonth, date: LocalDate): Boolean = when {
        // Days before the first month show only with FIRST_MONTH. With boundaries, other days show
        // only on their own month's page; without boundaries, any day up to the end month's last
        // day shows.
        date.isBefore(startMonth!!.atDay(1)) -> inDateStyle == InDateStyle.FIRST_MONTH
        hasBoundaries -> YearMonth.from(date) == month.yearMonth
        else -> !date.isAfter(endMonth!!.atEndOfMonth())
    }

    /** The weeks from the one holding [first] to the one holding [last], or at least [rows] of them. */
    private fun weeks(first: LocalDate, last: LocalDate, rows: Int): List<List<CalendarDay>> {
        val weeks = ArrayList<List<CalendarDay>>()
        // Starts on the nearest firstDayOfWeek on or before first. Example with Sunday first and
        // rows 6: a month whose 1st is a Wednesday and which spans five weeks gets those five
        // weeks, then one more so the count is a multiple of 6.
        var day = first.with(TemporalAdjusters.previousOrSame(firstDayOfWeek))
        while (!day.isAfter(last) || weeks.size % rows != 0) {
            weeks.add((0L until 7L).map { CalendarDay(day.plusDays(it)) })
            day = day.plusWeeks(1)
        }
        return weeks
    }

    private fun generate() {
        val start = startMonth ?: return
        val end = endMonth ?: return
        val pages = ArrayList<CalendarMonth>()
        if (hasBoundaries) {
            var month = start
            // With boundaries each month gets its own weeks, padded to a multiple of maxRowCount;
            // with 3 rows, a five-week month yields 6 weeks and two pages, both labelled with that
            // month.
            while (!month.isAfter(end)) {
                weeks(month.atDay(1), month.atEndOfMonth(), maxRowCount).chunked(maxRowCount).forEach { pages.add(CalendarMonth(month, it)) }
                month = month.plusMonths(1)
            }
        } else {
            // Without boundaries, one continuous run of weeks is cut into pages. Each page is
            // labelled with the month of its first day but never earlier than startMonth, since
            // the first week can begin in the previous month.
            weeks(start.atDay(1), end.atEndOfMonth(), maxRowCount).chunked(maxRowCount).forEach {
                pages.add(CalendarMonth(YearMonth.from(maxOf(it.first().first().date, start.atDay(1))), it))
            }
        }
        months = pages
        // Keeps currentPage inside the new list: 10 pages shrinking to 4 moves it to 3, and no
        // pages gives 0.
        currentPage = currentPage.coerceIn(0, maxOf(pages.size - 1, 0))
        notifyCalendarChanged()
    }

    private inner class PageHolder(view: LinearLayout, val cells: List<ViewContainer>) : ViewHolder(view)

    private inner class PageAdapter : Adapter<PageHolder>() {
        /**
         * No pages while there is no binder, so the dayBinder!! in onCreateViewHolder only runs
         * once one is set.
         */
        override fun getItemCount() = if (dayBinder == null) 0 else months.size

        /**
         * The view type is the page's row count, so a holder is reused only for pages with as many
         * rows.
         */
        override fun getItemViewType(position: Int) = months[position].weekDays.size

        override fun onCreateViewHolder(parent: ViewGroup, rows: Int): PageHolder {
            val page = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            val cells = ArrayList<ViewContainer>()
            repeat(rows) {
                val row = LinearLayout(context)
                repeat(7) {
                    val cell = FrameLayout(context)
                    // Cells are created row by row, seven per row, so cell index i matches day i
                    // of the flattened weeks in onBindViewHolder.
                    val container = dayBinder!!.create(cell)
                    cell.addView(container.view)
                    cells.add(container)
                    // Zero width with weight 1 gives the seven cells equal shares of the row.
                    row.addView(cell, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                }
                page.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            return PageHolder(page, cells)
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            val month = months[position]
            month.weekDays.flatten().forEachIndexed { i, day ->
                val container = holder.cells[i]
                if (shows(month, day.date)) {
                    container.view.visibility = VISIBLE
                    dayBinder!!.bind(container, day)
                } else {
                    // INVISIBLE keeps the blank cell's space so the grid stays aligned, and bind
                    // is not called for it.
                    container.view.visibility = INVISIBLE
                }
            }
        }
    }
}
