/*
 * Hosts a subject screen with four swipeable tabs for lessons, homework, quizzes and virtual
 * class, all built from the Data passed through newInstance. It also has a grid/card toggle and a
 * row that opens the assignments list. newInstance stores the title and the Data in arguments,
 * onCreate reads them back, and onCreateView then builds the pager, so param2 must be present
 * before the view is created or the !! in setupViewPager throws. The toggle and page scrolling
 * reach other screens only through RxBus and EventBus messages.
 */
package com.obratix.lms.app.main_frg

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.Helper.RxBus
import com.obratix.lms.app.Lessons.lessons_frg
import com.obratix.lms.app.Lessons.onScrollCollection
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.adapter.Tab_pager_adapter_fragment
import com.obratix.lms.app.assignments_frag.AssignmentsFragment
import com.obratix.lms.app.assignments_frag.AssignmentsModel.Data
import com.obratix.lms.app.virtual_class.classFragment
import org.greenrobot.eventbus.EventBus

const val ARG_PARAM1 = "param1"
const val ARG_PARAM2 = "param2"

class main_frg() : Fragment(), lessons_frg.OnFragmentInteractionListener, onScrollCollection {
    private var param1: String? = null
    private var param2: Data?=null
    var layout: Void?=null
    var initial_height:Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance and the arguments it parsed are kept across configuration changes
        // instead of being recreated.
        setRetainInstance(true)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getParcelable(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_main_frg, container, false)


        setupViewPager(view.findViewById<ViewPager>(R.id.pagerLessons),view.findViewById<TabLayout>(R.id.tabs))


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Records the tab bar's layout height once the view exists; requireView would throw if it
        // were called before onCreateView returns.
        initial_height = requireView().findViewById<TabLayout>(R.id.tabs).layoutParams.height
        // Card starts as the active mode, with colorPrimaryDark on its icon, while grid starts in
        // tab_menu_color.
        requireView().findViewById<ImageView>(R.id.grid_btn)
            .setColorFilter(resources.getColor(R.color.tab_menu_color))

        requireView().findViewById<ImageView>(R.id.card_btn)
            .setColorFilter(resources.getColor(R.color.colorPrimaryDark))
        // "param1" is the same key as ARG_PARAM1, so this shows the title that was passed to
        // newInstance.
        requireView().findViewById<TextView>(R.id.material).setText(arguments?.getString("param1"))


        requireView().findViewById<LinearLayout>(R.id.linear).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Each click adds another AssignmentsFragment to nested_fragment_container through
                // the parent's manager; add does not remove a fragment that is already there.
                val frag = AssignmentsFragment()
                parentFragmentManager.beginTransaction()
                        .add(R.id.nested_fragment_container, frag)
                        .commit()
            }

        })

        requireView().findViewById<ImageView>(R.id.grid_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Publishes "grid" on RxBus for any subscriber, then swaps the icon colors so only
                // grid appears active; the card handler below does the same with "card".
                RxBus.publish("grid")

                requireView().findViewById<ImageView>(R.id.card_btn).setColorFilter(resources.getColor(R.color.tab_menu_color))
                requireView().findViewById<ImageView>(R.id.grid_btn).setColorFilter(resources.getColor(R.color.colorPrimaryDark))

            }

        })
        requireView().findViewById<ImageView>(R.id.card_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                RxBus.publish("card")
                requireView().findViewById<ImageView>(R.id.grid_btn).setColorFilter(resources.getColor(R.color.tab_menu_color))
                requireView().findViewById<ImageView>(R.id.card_btn).setColorFilter(resources.getColor(R.color.colorPrimaryDark))

            }

        })

    }

    private fun setupViewPager(viewPager: ViewPager, tabLayout: TabLayout,lastpos:String="card") {
        // tab icons and titles
        val ic_arr = intArrayOf(R.drawable.ic_icones_lesson,R.drawable.ic_icones_task, R.drawable.ic_icones_exam,R.drawable.ic_class_level)

        val txt_arr = arrayOf(
           resources.getString(R.string.lesson),
            resources.getString(R.string.homework),
            resources.getString(R.string.quizziz),
                resources.getString(R.string.virtualclass)
        )

        val adapter = Tab_pager_adapter_fragment(childFragmentManager)
        // The three list tabs reuse lessons_frg with different UrlAPIs endpoints. The order in
        // which fragments are added must match txt_arr and ic_arr, because tabs are matched to
        // them by position.
        adapter.addFragment(lessons_frg.newInstance(txt_arr[0], UrlAPIs.instance.lessons,param2!!), resources.getString(R.string.lesson))
        adapter.addFragment(lessons_frg.newInstance(txt_arr[1], UrlAPIs.instance.homework,param2!!), resources.getString(R.string.homework))
        adapter.addFragment(lessons_frg.newInstance(txt_arr[2], UrlAPIs.instance.quizzes,param2!!), resources.getString(R.string.quizziz))
        adapter.addFragment(classFragment.newInstance(txt_arr[3], param2!!,""), resources.getString(R.string.virtualclass))


        viewPager.adapter = adapter
        // A limit of 4 with four pages keeps every tab's fragment alive while swiping, so no tab
        // is destroyed and reloaded.
        viewPager.offscreenPageLimit=4
        // setupWithViewPager creates one tab per adapter page, and setupTabIcons relies on this
        // when it calls getTabAt.
        tabLayout.setupWithViewPager(viewPager)
        setupTabIcons(tabLayout, ic_arr, txt_arr)


        viewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

                // This is posted on every onPageScrolled callback, so a single swipe fires many
                // events; the RemoteMessage wraps an empty Bundle and carries no push data.
                EventBus.getDefault().post(MyBusEvent("scrollUp", "scrollUp",
                        RemoteMessage(Bundle())))


            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {

            }

        })
    }

    private fun setupTabIcons(tabLayout: TabLayout, ic_arr: IntArray, txt_arr: Array<String>) {


        // The loop runs over ic_arr's length, which is 4. That length must not exceed the tab
        // count, or getTabAt returns null and the !! throws. The icon view is hidden, so only the
        // title shows.
        for (i in ic_arr.indices) {
            val tabOne =
                    LayoutInflater.from(context).inflate(R.layout.custom_tab_icon_main_top, null)


            tabLayout.getTabAt(i)!!.customView = tabOne

            val txt_title = tabOne.findViewById<TextView>(R.id.txt)
            val ic = tabOne.findViewById<ImageView>(R.id.ic)
            ic.setVisibility(View.GONE)
            txt_title.setText(txt_arr[i])

            txt_title.setTextColor(resources.getColor(R.color.tab_menu_color))


        }
    }

    override fun onFragmentInteraction(uri: Uri) {

    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: Data) =
            main_frg().apply {
                // The values are kept in the arguments Bundle so the fragment can be rebuilt with
                // them, which requires Data to be Parcelable for putParcelable.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putParcelable(ARG_PARAM2, param2)
                }
            }
    }

    override fun didScrollToBottom() {
    }

    override fun didScrollToTop() {
    }


}
