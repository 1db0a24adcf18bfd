/*
 * Shows a one-row calendar strip with a date label, two pages (schedule and assignments) behind a
 * tab bar, and a button that fetches virtual classes for the chosen day. The chosen day lives in
 * dayDate: today, the arrow buttons and the month scroll listener update it, and each change is
 * published on RxBus as MessageEvent(1, yyyy-MM-dd). loadClass hands dayDate to VirualPresenter,
 * which answers through the VirualDelegate callbacks below; a successful answer opens a bottom
 * sheet with the rows. The lifecycle order matters: onCreateView creates formattedoUT, adapter and
 * mPresenter, and onViewCreated and setupCalender use all three.
 */
package com.obratix.lms.app.resources_frg

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.jakewharton.threetenabp.AndroidThreeTen
import com.obratix.lms.app.Helper.Alert
import com.obratix.lms.app.Helper.MessageEvent
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.Helper.RxBus
import com.obratix.lms.app.Helper.extension.daysOfWeekFromLocale
import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.TabAdapter
import com.obratix.lms.app.assignments_frag.AssignmentsFragment
import com.obratix.lms.app.calender.model.InDateStyle
import com.obratix.lms.app.calender.ui.CalendarView
import com.obratix.lms.app.schoolSchedule_Frag.ItemScheduleDialogFragment
import com.obratix.lms.app.schoolSchedule_Frag.SchoolScheduleFragment
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.virtual_class.VirtualCollectionParser
import com.obratix.lms.app.virtual_class.VirualDelegate
import com.obratix.lms.app.virtual_class.VirualPresenter
import com.obratix.lms.app.virtual_class.virtualResponseModel

import java.util.Locale

import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.TextStyle

class ResourcesFragment : Fragment(), VirualDelegate {

    /**
     * Emptied by the today action before the calendar is redrawn. It is internal, so classes of
     * the same module can reach it, including the day binder and month click handler that are
     * built with this fragment.
     */
    internal val selectedDates: MutableSet<LocalDate> = mutableSetOf()

    /**
     * Chosen in onCreateView from common.langUI and used for every date label: the short weekday
     * name, a comma, then day/month/year. It is lateinit, so reading it before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var formattedoUT: DateTimeFormatter
    /**
     * Reset to the current date in onCreate, onCreateView and onViewCreated, so it follows the
     * device clock each time the view is rebuilt.
     */
    internal lateinit var today: LocalDate
    /**
     * The day this screen treats as chosen. loadClass sends it to the presenter, and every place
     * that changes it also publishes it on RxBus.
     */
    internal lateinit var dayDate: LocalDate

    /**
     * Both are filled in onCreate from the "param1" and "param2" arguments written by newInstance.
     */
    private var param1: String? = null
    private var param2: String? = null
    val formatted = DateTimeFormatter.ofPattern("dd/MM/yyyy")
    /**
     * ISO form used for both the RxBus payloads and the presenter request.
     */
    val format = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    /**
     * Rows for the bottom sheet. loadClass clears it before each request, success appends the
     * response data, and hideLoaderCell strips the "loader" and "empty" placeholder rows.
     */
    var virtualModel: ArrayList<virtualResponseModel> = arrayListOf()
    /**
     * Built in onCreateView from the host activity. The `!!` calls assume that happens while the
     * fragment is attached.
     */
    var mPresenter: VirualPresenter? = null


    /**
     * Created in onCreateView; onViewCreated then adds the two pages to it.
     */
    lateinit var  adapter: TabAdapter
    /**
     * A new instance is made by each loadClass. The delegate callbacks dereference it with `!!`,
     * so they assume loadClass has already run.
     */
    private var mPigination: Pigination? = null



    /**
     * Sets up the time-zone data, records today's date, publishes it on RxBus and reads the two
     * arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ThreeTen must have its time-zone data loaded before LocalDate.now() is used.
        AndroidThreeTen.init(context)
        today = LocalDate.now()
        dayDate = LocalDate.now()

        // Keeps this instance, with its fields such as virtualModel and mPigination, across
        // activity recreation. onCreate is then not called again, but the view methods are.
        retainInstance = true
        // Announces the starting day at creation, with event code 1 and the ISO date text.
        RxBus.publish(MessageEvent(1, today.format(format)))
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }



    /**
     * Inflates the layout, picks the label formatter by language, builds the tab adapter and
     * presenter, and wires the floating button. The fields set here must exist before
     * onViewCreated runs.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val Myview = inflater.inflate(R.layout.resources_frg, container, false)

        AndroidThreeTen.init(context)

        today = LocalDate.now()
        dayDate = LocalDate.now()

        Log.d("common.langUI", common.langUI)

        // Only "en" gives English names; any other value gives Arabic weekday names in the label.
        if (common.langUI == "en") {
            formattedoUT = DateTimeFormatter.ofPattern("EE,dd/MM/yyyy", Locale.ENGLISH)
        } else {
            formattedoUT = DateTimeFormatter.ofPattern("EE,dd/MM/yyyy", Locale("ar"))
        }
        // Uses childFragmentManager, so the tab pages are children of this fragment rather than of
        // the activity.
        adapter = TabAdapter(childFragmentManager)
        Myview.findViewById<TextView>(R.id.date).text = today.format(formattedoUT)
        mPresenter = activity?.let { VirualPresenter(it) }
        // The presenter reports back through this fragment's didGetVirtualSuccess,
        // didGetVirtualFail, didEmpty and didMore.
        mPresenter!!.delegate = this
        // Each tap fetches classes for whatever dayDate holds at that moment.
        Myview.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            loadClass()

        }
      val  tabLayout = Myview.findViewById<TabLayout>(com.obratix.lms.app.iridwan.R.id.tabs)
        return Myview
    }




    /**
     * Labels the weekday legend, builds the calendar, fills the pager, and then installs
     * tab-background handling that mirrors for English and Arabic layouts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        today = LocalDate.now()
        dayDate = LocalDate.now()
        val daysOfWeek = daysOfWeekFromLocale()
        val legendLayout = view.findViewById<LinearLayout>(R.id.legendLayout)
        // Child i of the legend gets daysOfWeek[i]. A non-TextView child is skipped but still uses
        // up its index, and any child index past the end of daysOfWeek would throw.
        for (i in 0 until legendLayout.childCount) {

            (legendLayout.getChildAt(i) as? TextView)?.apply {
                if (common.langUI == "en")
                    text = daysOfWeek[i].getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
                        .toUpperCase(Locale.ENGLISH)
                else
                    text = daysOfWeek[i].getDisplayName(TextStyle.SHORT, Locale("ar"))
                        .toUpperCase(Locale("ar"))
            }
        }
        // Runs after the legend so the calendar is set up once the view exists, since
        // setupCalender relies on requireView().
        setupCalender()


        // The order of these two calls fixes the tab positions: 0 is schedule and 1 is
        // assignments, which the listeners below check by index.
        adapter.addFragment(SchoolScheduleFragment(),resources.getString(R.string.scheduled))
        adapter.addFragment(AssignmentsFragment(),resources.getString(R.string.assignments))
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        // setupWithViewPager creates one tab per adapter page using the titles above, so it must
        // come after the adapter is set.
        requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager((requireView().findViewById<ViewPager>(R.id.viewpager)))
        // In English, tab 0 uses selected_tab and tab 1 uses selected_tab_right; the Arabic branch
        // below swaps these two. Any tab that is not selected gets unselected_tab.
        if (common.langUI=="en"){
            // The first child of a TabLayout is the strip that holds one view per tab.
            val tabStrip = requireView().findViewById<TabLayout>(R.id.tabs).getChildAt(0) as ViewGroup
            val tabs = tabStrip!!.getChildAt(0)  // index of the tab whose painting needs changing
            // Setting a drawable background can replace a view's padding with the drawable's own
            // padding. The four values are read first and written back afterwards so the tab keeps
            // its spacing.
            if (tabs != null) {
                //save padding
                val paddingStart: Int = tabs.paddingStart
                val paddingTop = tabs.paddingTop
                val paddingEnd: Int = tabs.paddingEnd
                val paddingBottom = tabs.paddingBottom
                //change the background
                ViewCompat.setBackground(
                    tabs,
                    (AppCompatResources.getDrawable(tabs.context, R.drawable.selected_tab))
                )
                //reset padding
                ViewCompat.setPaddingRelative(
                    tabs,
                    paddingStart,
                    paddingTop,
                    paddingEnd,
                    paddingBottom
                )
            }
            // Only onTabSelected is overridden. Each selection repaints every tab view in the
            // strip, not just the old and new ones.
            requireView().findViewById<TabLayout>(R.id.tabs).setOnTabSelectedListener(
                object : TabLayout.ViewPagerOnTabSelectedListener(requireView().findViewById<ViewPager>(R.id.viewpager)) {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        val tabIndex = tab.position
                        // Only positions 0 and 1 are handled; any other position leaves the
                        // backgrounds as they were.
                        if (tabIndex==0){
                            // The strip is looked up again on each selection through
                            // requireView(), which expects the view to still exist when a tab is
                            // picked.
                            val tabStrip = requireView().findViewById<TabLayout>(R.id.tabs).getChildAt(0) as ViewGroup
                            val countTabs: Int = tabStrip.childCount
                            for (i in 0 until countTabs) {
                                if (i==tabIndex) {
                                    val tabs = tabStrip.getChildAt(i)  // index of the tab whose painting needs changing
                                    if (tabs != null) {
                                        //save padding
                                        val paddingStart: Int = tabs.paddingStart
                                        val paddingTop = tabs.paddingTop
                                        val paddingEnd: Int = tabs.paddingEnd
                                        val paddingBottom = tabs.paddingBottom
                                        //change the background
                                        ViewCompat.setBackground(
                                            tabs,
                                            (AppCompatResources.getDrawable(tabs.context, R.drawable.selected_tab))
                                        )
                                        //reset padding
                                        ViewCompat.setPaddingRelative(
                                            tabs,
                                            paddingStart,
                                            paddingTop,
                                            paddingEnd,
                                            paddingBottom
                                        )
                                    }
                                }else{
                                    val tabs = tabStrip.getChildAt(i)
                                    if (tabs != null) {
                                        //save padding
                                        val paddingStart: Int = tabs.paddingStart
                                        val paddingTop = tabs.paddingTop
                                        val paddingEnd: Int = tabs.paddingEnd
                                        val paddingBottom = tabs.paddingBottom
                                        //change the background
                                        ViewCompat.setBackground(
                                            tabs,
                                            (AppCompatResources.getDrawable(tabs.context, R.drawable.unselected_tab))
                                        )
                                        //reset padding
                                        ViewCompat.setPaddingRelative(
                                            tabs,
                                            paddingStart,
                                            paddingTop,
                                            paddingEnd,
                                            paddingBottom
                                        )
                                    }
                                }

                            }
                        }else if (tabIndex==1){

                            // Same repaint as for position 0, except the selected tab 1 uses the
                            // right-hand drawable.
                            val tabStrip = requireView().findViewById<TabLayout>(R.id.tabs).getChildAt(0) as ViewGroup
                            val countTabs: Int = tabStrip.childCount
                            for (i in 0 until countTabs) {
                                if (i==tabIndex) {
                                    val tabs = tabStrip.getChildAt(i)  // index of the tab whose painting needs changing
                                    if (tabs != null) {
                                        //save padding
                                        val paddingStart: Int = tabs.paddingStart
                                        val paddingTop = tabs.paddingTop
                                        val paddingEnd: Int = tabs.paddingEnd
                                        val paddingBottom = tabs.paddingBottom
                                        //change the background
                                        ViewCompat.setBackground(
                                            tabs,
                                            (AppCompatResources.getDrawable(
                                                tabs.context,
                                                R.drawable.selected_tab_right
                                            ))
                                        )
                                        //reset padding
                                        ViewCompat.setPaddingRelative(
                                            tabs,
                                            paddingStart,
                                            paddingTop,
                                            paddingEnd,
                                            paddingBottom
                                        )
                                    }
                                }else{
                                    val tabs = tabStrip.getChildAt(i)
                                    if (tabs != null) {
                                        //save padding
                                        val paddingStart: Int = tabs.paddingStart
                                        val paddingTop = tabs.paddingTop
                                        val paddingEnd: Int = tabs.paddingEnd
                                        val paddingBottom = tabs.paddingBottom
                                        //change the background
                                        ViewCompat.setBackground(
                                            tabs,
                                            (AppCompatResources.getDrawable(tabs.context, R.drawable.unselected_tab))
                                        )
                                        //reset padding
                                        ViewCompat.setPaddingRelative(
                                            tabs,
                                            paddingStart,
                                            paddingTop,
                                            paddingEnd,
                                            paddingBottom
                                        )
                                    }
                                }

                            }
                        }

                    }


                }
            )

        }else {
            // Arabic and any other non-"en" value: the first tab starts with selected_tab_right,
            // mirroring the English start state.
            val tabStrip = requireView().findViewById<TabLayout>(R.id.tabs).getChildAt(0) as ViewGroup
            val tabs = tabStrip!!.getChildAt(0)  // index of the tab whose painting needs changing
            if (tabs != null) {
                //save padding
                val paddingStart: Int = tabs.paddingStart
                val paddingTop = tabs.paddingTop
                val paddingEnd: Int = tabs.paddingEnd
                val paddingBottom = tabs.paddingBottom
                //change the background
                ViewCompat.setBackground(
                    tabs,
                    (AppCompatResources.getDrawable(tabs.context, R.drawable.selected_tab_right))
                )
                //reset padding
                ViewCompat.setPaddingRelative(
                    tabs,
                    paddingStart,
                    paddingTop,
                    paddingEnd,
                    paddingBottom
                )
            }
            // Mirror of the English listener: here position 0 takes selected_tab_right and
            // position 1 takes selected_tab.
            requireView().findViewById<TabLayout>(R.id.tabs).setOnTabSelectedListener(
                object : TabLayout.ViewPagerOnTabSelectedListener(requireView().findViewById<ViewPager>(R.id.viewpager)) {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        val tabIndex = tab.position
                        if (tabIndex==0){
                            val tabStrip = requireView().findViewById<TabLayout>(R.id.tabs).getChildAt(0) as ViewGroup
                            val countTabs: Int = tabStrip.childCount
                            for (i in 0 until countTabs) {
                                if (i==tabIndex) {
                                    val tabs = tabStrip.getChildAt(i)  // index of the tab whose painting needs changing
                                    if (tabs != null) {
                                        //save padding
                                        val paddingStart: Int = tabs.paddingStart
                                        val paddingTop = tabs.paddingTop
                                        val paddingEnd: Int = tabs.paddingEnd
                                        val paddingBottom = tabs.paddingBottom
                                        //change the background
                                        ViewCompat.setBackground(
                                            tabs,
                                            (AppCompatResources.getDrawable(
                                                tabs.context,
                                                R.drawable.selected_tab_right
                                            ))
                                        )
                                        //reset padding
                                        ViewCompat.setPaddingRelative(
                                            tabs,
                                            paddingStart,
                                            paddingTop,
                                            paddingEnd,
                                            paddingBottom
                                        )
                                    }
                                }else{
                                    val tabs = tabStrip.getChildAt(i)
                                    if (tabs != null) {
                                        //save padding
                                        val paddingStart: Int = tabs.paddingStart
                                        val paddingTop = tabs.paddingTop
                                        val paddingEnd: Int = tabs.paddingEnd
                                        val paddingBottom = tabs.paddingBottom
                                        //change the background
                                        ViewCompat.setBackground(
                                            tabs,
                                            (AppCompatResources.getDrawable(tabs.context, R.drawable.unselected_tab))
                                        )
                                        //reset padding
                                        ViewCompat.setPaddingRelative(
                                            tabs,
                                            paddingStart,
                                            paddingTop,
                                            paddingEnd,
                                            paddingBottom
                                        )
                                    }
                                }

                            }
                        }else if (tabIndex==1){

                            val tabStrip = requireView().findViewById<TabLayout>(R.id.tabs).getChildAt(0) as ViewGroup
                            val countTabs: Int = tabStrip.childCount
                            for (i in 0 until countTabs) {
                                if (i==tabIndex) {
                                    val tabs = tabStrip.getChildAt(i)  // index of the tab whose painting needs changing
                                    if (tabs != null) {
                                        //save padding
                                        val paddingStart: Int = tabs.paddingStart
                                        val paddingTop = tabs.paddingTop
                                        val paddingEnd: Int = tabs.paddingEnd
                                        val paddingBottom = tabs.paddingBottom
                                        //change the background
                                        ViewCompat.setBackground(
                                            tabs,
                                            (AppCompatResources.getDrawable(tabs.context, R.drawable.selected_tab))
                                        )
                                        //reset padding
                                        ViewCompat.setPaddingRelative(
                                            tabs,
                                            paddingStart,
                                            paddingTop,
                                            paddingEnd,
                                            paddingBottom
                                        )
                                    }
                                }else{
                                    val tabs = tabStrip.getChildAt(i)
                                    if (tabs != null) {
                                        //save padding
                                        val paddingStart: Int = tabs.paddingStart
                                        val paddingTop = tabs.paddingTop
                                        val paddingEnd: Int = tabs.paddingEnd
                                        val paddingBottom = tabs.paddingBottom
                                        //change the background
                                        ViewCompat.setBackground(
                                            tabs,
                                            (AppCompatResources.getDrawable(tabs.context, R.drawable.unselected_tab))
                                        )
                                        //reset padding
                                        ViewCompat.setPaddingRelative(
                                            tabs,
                                            paddingStart,
                                            paddingTop,
                                            paddingEnd,
                                            paddingBottom
                                        )
                                    }
                                }

                            }
                        }

                    }


                }
            )
        }
    }

    /**
     * Sets the calendar range and week mode, then wires the today, month, forward and backward
     * controls. Each control moves the visible range and, in the cases noted below, dayDate. It
     * looks every view up through requireView(), so it must run after the view is created.
     */
    fun setupCalender() {
        val daysOfWeek = daysOfWeekFromLocale()
        val currentMonth = YearMonth.now()

        // The range runs from 10 months before to 10 months after the current month, so 21 months
        // can be scrolled.
        val previousMonth = currentMonth.minusMonths(10)
        val nextMonth = currentMonth.plusMonths(10)

        // The first day of the week comes from the same locale list that labels the legend, so the
        // columns and legend line up.
        requireView().findViewById<CalendarView>(R.id.exOneCalendar).setup(previousMonth, nextMonth, daysOfWeek.first())
        requireView().findViewById<CalendarView>(R.id.exOneCalendar).inDateStyle=InDateStyle.FIRST_MONTH

        // Starts in one-row mode. The scroll listener below branches on maxRowCount == 6, so its
        // label-updating branch only runs once something else sets six rows.
        requireView().findViewById<CalendarView>(R.id.exOneCalendar).maxRowCount = 1
        requireView().findViewById<CalendarView>(R.id.exOneCalendar).hasBoundaries = false
        requireView().findViewById<CalendarView>(R.id.exOneCalendar).scrollToDate(today)



        // Resets everything to the current date: scroll position, label, dayDate and the RxBus
        // event. It then empties selectedDates and asks the calendar to redraw so no day cell
        // keeps a selected look.
        requireView().findViewById<TextView>(R.id.todayAction).setOnClickListener {
            requireView().findViewById<CalendarView>(R.id.exOneCalendar).scrollToDate(today)

            requireView().findViewById<TextView>(R.id.date).text = today.format(formattedoUT)
            dayDate = today
            RxBus.publish(MessageEvent(1, today.format(format)))
            // Removing the set from itself leaves it empty.
            selectedDates.removeAll(selectedDates)
            requireView().findViewById<CalendarView>(R.id.exOneCalendar).notifyCalendarChanged()

        }
        // The binder receives this fragment, which is how it can reach the internal fields above.
        requireView().findViewById<CalendarView>(R.id.exOneCalendar).setDayBinder(SetupCalenderDayBinder(this))

        // With six rows, scrolling to a month moves the label and dayDate to that month's first
        // day and publishes it. With any other row count, dayDate and the label stay unchanged.
        requireView().findViewById<CalendarView>(R.id.exOneCalendar).setMonthScrollListener { month ->
            if (requireView().findViewById<CalendarView>(R.id.exOneCalendar).maxRowCount == 6) {
                requireView().findViewById<TextView>(R.id.date).text = month.yearMonth.atDay(1).format(formattedoUT)
                dayDate = month.yearMonth.atDay(1)
                RxBus.publish(MessageEvent(1, dayDate.format(format)))
            } else {
                val firstDate = month.weekDays.first().first().date
            }


        }
        // The click handler receives the end of the calendar range along with the fragment.
        requireView().findViewById<TextView>(R.id.month).setOnClickListener(SetupCalenderMonthClick(this,nextMonth))
        // Does nothing unless both the first and the last visible day are known. What it does next
        // depends on whether the month label currently shows the week string.
        requireView().findViewById<ImageButton>(R.id.forword).setOnClickListener {
            if (requireView().findViewById<CalendarView>(R.id.exOneCalendar).findFirstVisibleDay()?.date!=null){
                val firstVisibleDate = requireView().findViewById<CalendarView>(R.id.exOneCalendar).findFirstVisibleDay()?.date!!

                if (requireView().findViewById<CalendarView>(R.id.exOneCalendar).findLastVisibleDay()?.date!=null) {
                    val lastVisibleDate =
                        requireView().findViewById<CalendarView>(R.id.exOneCalendar).findLastVisibleDay()?.date!!
                    // When the label shows the week text, the arrow steps by month and leaves
                    // dayDate and the label untouched. Otherwise it steps by week and updates
                    // both.
                    if (requireView().findViewById<TextView>(R.id.month).text.equals(resources.getString(R.string.week))) {
                        // If the visible days are all in month M, the calendar scrolls to M+1. If
                        // they run from M into M+1, the else branch goes to M+2, so the month
                        // already partly shown is skipped.
                        if (firstVisibleDate.query(YearMonth.FROM) == lastVisibleDate.query(YearMonth.FROM))
                            requireView().findViewById<CalendarView>(R.id.exOneCalendar).scrollToMonth(firstVisibleDate.query(YearMonth.FROM).plusMonths(1))

                        else {
                            val firstVisibleMonth=firstVisibleDate.query(YearMonth.FROM)
                            var newCurrentMonth =
                                firstVisibleMonth.plusMonths(1).plusMonths(1)

                            requireView().findViewById<CalendarView>(R.id.exOneCalendar).scrollToMonth(newCurrentMonth)
                        }
                    } else {
                        // Moves one week past the first visible day. The scroll, the label,
                        // dayDate and the RxBus event all use that same date.
                        requireView().findViewById<CalendarView>(R.id.exOneCalendar).scrollToDate(firstVisibleDate.plusWeeks(1))
                        requireView().findViewById<TextView>(R.id.date).text = firstVisibleDate.plusWeeks(1).format(formattedoUT)
                        dayDate = firstVisibleDate.plusWeeks(1)
                        RxBus.publish(MessageEvent(1, dayDate.format(format)))


                    }
                }
            }
        }
        // Needs only the first visible day. It steps back one month from that day's month in the
        // first mode, or one week from that day in the second.
        requireView().findViewById<ImageButton>(R.id.backword).setOnClickListener {
            if (requireView().findViewById<CalendarView>(R.id.exOneCalendar).findFirstVisibleDay()?.date!=null){
                val date = requireView().findViewById<CalendarView>(R.id.exOneCalendar).findFirstVisibleDay()?.date!!
                if (requireView().findViewById<TextView>(R.id.month).text.equals(resources.getString(R.string.week))) {
                    // The month step, like the forward one, does not change dayDate or publish
                    // anything.
                    requireView().findViewById<CalendarView>(R.id.exOneCalendar).scrollToMonth(date.query(YearMonth.FROM).minusMonths(1))
                } else{
                    requireView().findViewById<CalendarView>(R.id.exOneCalendar).scrollToDate(date.minusWeeks(1))
                    requireView().findViewById<TextView>(R.id.date).text = date.minusWeeks(1).format(formattedoUT)
                    dayDate = date.minusWeeks(1)
                    RxBus.publish(MessageEvent(1, dayDate.format(format)))
                }

            }
        }

    }
    /**
     * Starts a fresh request for dayDate: a new Pigination, an empty virtualModel, then the
     * presenter call with common.selectedChild. That child must be non-null because of the `!!`.
     * The list has just been cleared, so the size check passes on every call.
     */
    private fun loadClass() {
        mPigination = Pigination()
        virtualModel.clear()
        if (virtualModel.size== 0) {
            mPresenter!!.getVirtualClass(mPigination!!, common.selectedChild!!, dayDate.format(format))
        }
    }

    /**
     * Runs its body through runOnUiThread so the list change and fragment transaction happen on
     * the main thread. If the activity is gone, nothing runs. The bottom sheet gets the row count,
     * the whole list, the "vcHome" tag and an empty string.
     */
    override fun didGetVirtualSuccess(response: VirtualCollectionParser) {
        activity?.runOnUiThread {
            this.hideLoaderCell()
            virtualModel.addAll(response.data)
            val modalBottomSheet = ItemScheduleDialogFragment.newInstance((virtualModel.size ?: 0), virtualModel,"vcHome","")
            // also when the app went to the background meanwhile: the sheet shows when it comes back
            requireActivity().supportFragmentManager.beginTransaction().add(modalBottomSheet, "BottomSheet").commitAllowingStateLoss()
            // These flags are set after the sheet is queued and read by unshown pagination code.
            this.mPigination!!.isMore = true
            this.mPigination!!.isLoading = false
        }    }

    /**
     * isLoading is cleared immediately, before the UI work is posted. Then placeholders are
     * removed and didEmpty shows the error message on the main thread.
     */
    override fun didGetVirtualFail(msg: String) {
        mPigination!!.isLoading = false
        activity?.runOnUiThread {
            this.hideLoaderCell()
            this.didEmpty()
        }    }
/**
 * Removes every "loader" and "empty" row and keeps all others in order. For example, types [data,
 * loader, empty] have count 3: i=2 removes empty, i=1 removes loader, i=0 keeps data, leaving
 * [data].
 */
fun hideLoaderCell() {
    if (this.virtualModel.isEmpty()) {
        return
    }
    val count = this.virtualModel.size
    // walk backwards so removals don't shift the indices still to visit
    for (i in count - 1 downTo 0) {
        if (virtualModel[i].type == "loader" || virtualModel[i].type == "empty") {
            virtualModel.removeAt(i)
        }
    }
}

    /**
     * Ends paging, since there is nothing loading and no more to fetch, and shows the end_session
     * message. The `activity!!` calls expect the fragment to still be attached.
     */
    override fun didEmpty() {
        this.hideLoaderCell()
        this.mPigination!!.isLoading = false
        this.mPigination!!.isMore = false
        Alert.instance.showMessageError(activity!!, activity!!.resources.getString(R.string.end_session))
    }

    /**
     * Ends paging without a message. When the request started at offset 0, a single "empty" row is
     * added so the list is not blank; the next hideLoaderCell call strips it again.
     */
    override fun didMore() {
        this.hideLoaderCell()
        this.mPigination!!.isLoading = false
        this.mPigination!!.isMore = false
        if (this.mPigination!!.from == 0) {
            this.virtualModel.add(virtualResponseModel(type = "empty"))
        }
    }

    /**
     * Packs the two strings into the arguments under "param1" and "param2", the keys onCreate
     * reads back.
     */
    companion object {
        @JvmStatic

        fun newInstance(param1: String, param2: String) =
            ResourcesFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
