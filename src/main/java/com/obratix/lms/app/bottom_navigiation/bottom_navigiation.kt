package com.obratix.lms.app.bottom_navigiation

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.Helper.Utilites
import com.obratix.lms.app.Notifications.notifications_frg
import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.bottomNavigiationPagerAdapter
import com.obratix.lms.app.books.books_frg
import com.obratix.lms.app.category.categoryBottomSheetFrg
import com.obratix.lms.app.child.ChildBottomSheetFrg
import com.obratix.lms.app.child.ChildModel
import com.obratix.lms.app.inbox.Inbox.InboxPresenter
import com.obratix.lms.app.inbox.Inbox.inbox_frg
import com.obratix.lms.app.main_frg.main_frg
import com.obratix.lms.app.menu.menu_frg
import com.obratix.lms.app.resources_frg.ResourcesFragment
import com.obratix.lms.app.splash.userConfig
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.tapadoo.alerter.Alerter

import kotlinx.android.synthetic.main.activity_bottom_navigiation.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class bottom_navigiation : BaseActivity(), categoryBottomSheetFrg.Listener, main_frg.OnFragmentInteractionListener,
    notifications_frg.OnFragmentInteractionListener, inbox_frg.OnFragmentInteractionListener,
    menu_frg.OnFragmentInteractionListener, ChildBottomSheetFrg.Listener, ChildBottomSheetFrg.ChildInterface,
    books_frg.OnFragmentInteractionListener {
    override fun onItemChildClicked(position: Int) {
    }

    override fun onItemClicked(position: Int) {
    }

    override fun didSelectChild(selectedChild: ChildModel) {
    }

    private val onNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home -> {
                    // Menu ids map to pages in the order they were added to the adapter: home 0,
                    // books 1, chat 2, notifications 3, menu 4. This must stay in step with
                    // selectBottomNavigationOption, or a tab tap and a swipe would land on
                    // different tabs.
                    viewpager!!.setCurrentItem(0); return true
                }
                R.id.navigation_chat -> {
                    viewpager!!.setCurrentItem(2); return true
                }
                R.id.navigation_notifications -> {
                    viewpager!!.setCurrentItem(3); return true
                }
                R.id.navigation_menu -> {
                    viewpager!!.setCurrentItem(4); return true
                }
                R.id.books->{
                    viewpager!!.setCurrentItem(1); return true
                }
            }
            // Returning false for an unknown id tells the view not to mark that item as selected.
            return false
        }
    }


    private fun setupViewPager() {
        val fragmentManager=supportFragmentManager
        val adapter: bottomNavigiationPagerAdapter = bottomNavigiationPagerAdapter(fragmentManager)
        val frg_first: ResourcesFragment = ResourcesFragment.newInstance("First Fragment", "")
        val frg_Fifth=books_frg.newInstance("fifth Fragment","")
        val frg_second: inbox_frg = inbox_frg.newInstance("Second Fragment", "")
        val frg_thierd: notifications_frg = notifications_frg.newInstance("Third Fragment", "")
        val frg_fourth=menu_frg.newInstance("Fourth Fragment","")
        adapter.addFragment(frg_first, "ONE")
        adapter.addFragment(frg_Fifth, "Fragment")
        adapter.addFragment(frg_second, "TWO")
        adapter.addFragment(frg_thierd, "THREE")
        adapter.addFragment(frg_fourth, "Fouth")
        viewpager!!.adapter=adapter
        // A limit of 5 covers all five pages, so every fragment stays alive and is not rebuilt
        // when you move between tabs.
        viewpager.offscreenPageLimit=5
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                selectBottomNavigationOption(position)
            }

        })
    }

    fun selectBottomNavigationOption(index:Int){
        var id:Int=R.id.navigation_home
        // Any index outside 0..4 falls back to the home tab.
        when(index){
            0->id=R.id.navigation_home
            1->id=R.id.books
            2->id=R.id.navigation_chat
            3->id=R.id.navigation_notifications
            4->id=R.id.navigation_menu
        }
        // Setting selectedItemId also fires onNavigationItemSelectedListener, which sets the pager
        // to the same page this index came from. That only holds while the two mappings agree.
        navView!!.selectedItemId=(id)
    }

    var navView: BottomNavigationView?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bottom_navigiation)
        setupViewPager()
        viewpager!!.setCurrentItem(0)
        // isNestedScrollingEnabled exists on View only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewpager!!.isNestedScrollingEnabled=true
        }
        navView = findViewById(R.id.nav_view)
        navView!!.setOnNavigationItemSelectedListener (onNavigationItemSelectedListener)
        // This must run after navView is set and after setContentView, because it inflates badges
        // into the navigation view's item views.
        setBadge(navView!!)
        setTagName(this)
        Log.d("className",TAG)
        child_btn.setOnClickListener{
            ChildBottomSheetFrg.newInstance(0).show(supportFragmentManager, "HOME")

        }
        // The child picker button is kept only when the user type is "parent".
        if(userConfig.utype !="parent"){
            child_btn.visibility=View.GONE
        }

    }
    fun slideUp(bottomNavigationView: BottomNavigationView) {
        bottomNavigationView.clearAnimation();

        bottomNavigationView.animate().translationY(0f)
            .setDuration(200);
    }

    fun slideDown(bottomNavigationView: BottomNavigationView) {
        bottomNavigationView.clearAnimation();
        var height = 0f
        // doOnLayout runs the block straight away only when the view is already laid out.
        // Otherwise height is still 0 when the animation below starts, so the bar does not move.
        bottomNavigationView.doOnLayout {
            height = it.height.toFloat()
        }

        bottomNavigationView.animate().translationY(height).setDuration(200);
    }
    override fun onStart() {
        super.onStart()
        // Events are only received between onStart and onStop. Anything posted while the activity
        // is stopped is lost, which is why the chat badge is refreshed right after registering.
        EventBus.getDefault().register(this)
        refreshChatBadge() // a ResetChatBadge posted while stopped (from Chatting) never arrives
    }
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
    override fun onFragmentInteraction(uri: Uri) {

    }

    var notificationBadge: View? = null
    var notificationBadgeChat: View? = null
    private lateinit var mChatBadge:TextView
    private fun setBadge(navView: BottomNavigationView) {
        // This relies on the BottomNavigationView's own layout: child 0 is the menu view, and its
        // children follow the menu order. Index 2 is chat and index 3 is notifications. If the
        // menu order changes, the badges land on the wrong tabs or the cast fails.
        val bottomNavigationMenuView = navView.getChildAt(0) as BottomNavigationMenuView
        val chatTab = bottomNavigationMenuView.getChildAt(2) as BottomNavigationItemView
        val notificationTab = bottomNavigationMenuView.getChildAt(3) as BottomNavigationItemView
        notificationBadge = LayoutInflater.from(this).inflate(R.layout.component_tabbar_badge,
            bottomNavigationMenuView, false)
        val badgeTextView = notificationBadge!!.findViewById<TextView>(R.id.notificationsBadgeTextView)
        // The badge count lives only in this text. The show handler parses it and adds one, so it
        // has to start as a number.
        badgeTextView.text = "0"
        notificationTab.addView(notificationBadge)
        notificationBadge!!.visibility=View.GONE
// Chat Badge
        notificationBadgeChat =LayoutInflater.from(this).inflate(R.layout.component_tabbar_badge, bottomNavigationMenuView, false)
        mChatBadge = notificationBadgeChat!!.findViewById<TextView>(R.id.notificationsBadgeTextView)
        chatTab.addView(notificationBadgeChat)
        notificationBadgeChat!!.visibility=View.GONE

    }

    private fun refreshChatBadge() {
        // This uses mChatBadge, which setBadge sets in onCreate. onCreate always runs before
        // onStart calls this.
        try {
            InboxPresenter(this).isHaveNewMessages(
                this,
                ChatBadgeCallBack(
                    mChatBadge
                )
            )

        }catch (e:Exception){
            Log.d("ex message",e.toString())
        }
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread. That is why the view
     * changes below are wrapped in runOnUiThread.
     */
    @Subscribe
    fun onEvent(event: MyBusEvent) {
        var target:String =event.target
        if(target=="ResetChatBadge"){
           this.refreshChatBadge()
        }
        if (target =="showChildList"){
            ChildBottomSheetFrg.newInstance(0).show(supportFragmentManager, "HOME")
        }
        if (target =="scrollUp"){
            runOnUiThread(object : Runnable {
                override fun run() {
                    slideUp(navView!!)
                }
            })
        }
        if (target =="scrollDown"){
            runOnUiThread(object : Runnable {
                override fun run() {
                    slideDown(navView!!)
                }
            })
        }

        if (target =="notificationBadgeShow"){
            Log.d("notificationBadge","notificationBadge")
            runOnUiThread(object : Runnable {
                override fun run() {
                    notificationBadge!!.visibility = View.VISIBLE
                    // The payload must carry "fullname" and "message". A missing key throws inside
                    // the UI runnable.
                    Alerter.create(this@bottom_navigiation)
                        .setTitle(event.remoteMessage.data["fullname"]!!.toString())
                        .setText(event.remoteMessage.data["message"]!!.toString())
                        .setDuration(2000L)
                        .setBackgroundColorRes(R.color.colorPrimaryDark)
                        .setProgressColorRes(R.color.colorAccent)
                        .setIconColorFilter(0) // Optional - Removes white tint
                        .show()
                    val badgeTextView =
                        notificationBadge!!.findViewById<TextView>(R.id.notificationsBadgeTextView)
                    // For example, "3" becomes "4". The hide handler puts it back to "0".
                    badgeTextView.text =
                        (Integer.parseInt(
                            notificationBadge!!.findViewById<TextView>(R.id.notificationsBadgeTextView).text.toString()
                        ) + 1).toString()
                }
            })

        }
        if (target =="notificationBadgeHide"){
            runOnUiThread(object : Runnable {
                override fun run() {
                    notificationBadge!!.visibility = View.GONE
                    val badgeTextView =
                        notificationBadge!!.findViewById<TextView>(R.id.notificationsBadgeTextView)
                    badgeTextView.text = "0"
                }
            })

        }
        if (target =="chat"){
            // The chat payload must carry "text", "fullname" and "avatar". They are read here, on
            // the posting thread, so a missing key throws before anything is shown.
            val message:String = event.remoteMessage.data["text"]!!.toString()
            val fullname:String = event.remoteMessage.data["fullname"]!!.toString()
            val avatar:String = event.remoteMessage.data["avatar"]!!.toString()
            runOnUiThread(object : Runnable {
                override fun run() {
                    notificationBadgeChat!!.visibility = View.VISIBLE
                    val badgeTextView =
                        notificationBadgeChat!!.findViewById<TextView>(R.id.notificationsBadgeTextView)
                    badgeTextView.text =
                        (Integer.parseInt(
                            notificationBadgeChat!!.findViewById<TextView>(R.id.notificationsBadgeTextView).text.toString()
                        ) + 1).toString()
                    Log.d(TAG, "Message data payload: $avatar")
                    Alerter.create(this@bottom_navigiation)
                        .setTitle(fullname)
                        .setText(message)
                        .setDuration(2000L)
                        .setBackgroundColorRes(R.color.colorPrimaryDark)
                        .setProgressColorRes(R.color.colorAccent)
                        .setIconColorFilter(ContextCompat.getColor(this@bottom_navigiation, R.color.white))
                        .show()
                    // The avatar is loaded without reading from or writing to the memory cache, so
                    // each message fetches it again. The result is only logged and never shown.
                    Picasso.get()
                        .load(avatar)
                        .error(R.drawable.profile)
                        .transform(Utilites.instance.BackgroundColorTransform(ContextCompat.getColor(baseContext, R.color.background_floating_material_dark)))
                        .transform(Utilites.instance.CircleTransform())
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(object : Target {

                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                                Log.d(TAG, "Message data payload: $avatar  preload")
                            }

                            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                                Log.d(TAG, "Message data payload: $avatar  failed")
                            }

                            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                               Log.d(TAG, "Message data payload: $avatar  loaded")
                            }
                        })

                }
            })

        }
    }

    override fun onFragmentBooksInteraction(uri: Uri) {
    }

}
