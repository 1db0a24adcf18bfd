/*
 * Shows a fixed vertical menu and routes each tapped row to another screen, or into a confirmed
 * logout. onCreate fills menuArray once, and onCreateView hands that same list to Menu_adapter, so
 * each row's index equals its position in create_Menu. A Menu_presenter built in onCreateView
 * fetches user info and reports back through the MenuProfileDelegate callbacks, which copy it into
 * userConfig and redraw row 0. onSelectItemMenu matches positions to the order in create_Menu, so
 * adding, removing or reordering entries means changing both. Logout clears the local session and
 * relaunches the app only after the server call succeeds.
 */
package com.obratix.lms.app.menu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.Base.baseFragment
import com.obratix.lms.app.R
import com.obratix.lms.app.Helper.Alert
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.adapter.Menu_adapter
import com.obratix.lms.app.category.CategoryModel
import com.obratix.lms.app.category.categoryBottomSheetFrg
import com.obratix.lms.app.contact.contactUs
import com.obratix.lms.app.language.language
import com.obratix.lms.app.login.changePassword.changePassword
import com.obratix.lms.app.login.profile.profile
import com.obratix.lms.app.privacy.Privacy
import com.obratix.lms.app.privacy.terms_and_condition
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import com.tapadoo.alerter.Alerter

import java.util.ArrayList

/**
 * Bundle keys that newInstance writes and onCreate reads back into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [menu_frg.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [menu_frg.newInstance] factory method to
 * create an instance of this fragment.
 */
class menu_frg : baseFragment(), Menu_adapter.OnItemClickedDelegate, categoryBottomSheetFrg.Listener, categoryBottomSheetFrg.CategoryInterface, MenuProfileDelegate {
    override fun didEmpty() {

    }

    /**
     * The safe calls mean nothing is stored when userConfig is null. Only row 0 is refreshed,
     * since that "account" row is the one that shows this data.
     */
    override fun didGetUserInfoSuccess(response: UserInfoModel.Data) {
        Log.d("USER INFO",response.toString())
        userConfig?.avatar = response.avatar
        userConfig?.email = response.email
        userConfig?.phone = response.phone
        adapter_menu?.notifyItemChanged(0)
    }

    /**
     * Re-binds row 0 each time the fragment comes back to the foreground, so it shows whatever
     * userConfig holds then.
     */
    override fun onResume() {
        super.onResume()
        adapter_menu?.notifyItemChanged(0)
    }

    override fun didGetUserInfoFail(msg: String) {

    }


    override fun didSelectCategory(
        categoryModelSelected: CategoryModel,
        subCategoryIndex: Int
    ) {

    }

    /**
     * Uses the same confirmation dialog as the logout row at position 8.
     */
    override fun onLogOut(position: Int) {
        doLogout()

    }




    override fun onItemClicked(position: Int) {

    }
    private var param1: String? = null
    private var param2: String? = null
    private var listener: menu_frg.OnFragmentInteractionListener? = null
    var menu_list: RecyclerView? = null
    var adapter_menu: Menu_adapter? = null
    /**
     * The adapter reads this same list instance, so changes to it show up only after a notify call
     * on adapter_menu.
     */
    var menuArray = ArrayList<Menu_model>()
    var mPresenter: Menu_presenter? = null


    /**
     * create_Menu only appends to the list, so it must run once per instance. onCreate comes after
     * onAttach, so getString inside it has a context.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        create_Menu()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_menu_frg, container, false)

        // The delegate is set before userInfo() so the result reaches this fragment. context!!
        // throws if the fragment is not attached.
        mPresenter = Menu_presenter(context!!)
        mPresenter?.delegate = this
        mPresenter?.userInfo()


         menu_list = view.findViewById(R.id.menu_lst)
        menu_list!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter_menu  = Menu_adapter(menuArray, context!!)
        adapter_menu!!.setOnClickMenu(this)
        menu_list!!.adapter = adapter_menu
        adapter_menu!!.notifyDataSetChanged()

         // The cast throws ClassCastException unless the host activity is an AppCompatActivity.
         val toolbar = view.findViewById<Toolbar>(R.id.app_bar_white)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)

        // Action bar elevation can only be set on API 21 or later, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (activity as AppCompatActivity).supportActionBar!!.elevation = 10.0f
        }

        toolbar.title = resources.getString(R.string.menu)
        activity!!.title = resources.getString(R.string.menu)

        return view
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * Any host that does not implement OnFragmentInteractionListener fails here at attach time
     * with a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Drops the reference so the fragment does not keep the detached activity.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Each case number is an index in menuArray. For example, the change-password row is added
     * third in create_Menu, so it is index 2 and opens changePassword with CODE_PASSWORD_MODE set
     * to "1". Index 0 (the account row) goes to else and index 7 (the version row) only logs.
     * Every launched screen uses FLAG_ACTIVITY_NEW_TASK.
     */
    override fun onSelectItemMenu(position: Int) {

       when (position){
            1 -> {

                val profileIntent = Intent(activity, profile::class.java)
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(profileIntent)

                Log.d("menu click", "clicked profile")
            }

           2 -> {
            Log.d("menu click", "clicked change password")

               val passMode = "1"
               val changePasswordIntent = Intent(activity,changePassword::class.java)
               changePasswordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
               changePasswordIntent!!.putExtra(common.CODE_PASSWORD_MODE, passMode)
               startActivity(changePasswordIntent)

            }

            3 -> {
                Log.d("menu click", "clicked change language")

               val changeLanguageIntent = Intent(activity,language::class.java)
               changeLanguageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
               startActivity(changeLanguageIntent)
           }

            4 -> {

               val termsAndConditionIntent = Intent(activity ,terms_and_condition::class.java)
               termsAndConditionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
               startActivity(termsAndConditionIntent)

            }

            5 -> {
                val privacyIntent = Intent(activity ,Privacy::class.java)
                privacyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(privacyIntent)

            }

            6 -> {

                Log.d("menu click", "clicked contact us")
                val passMode = "1"
                val contactUsIntent = Intent(activity,contactUs::class.java)
                contactUsIntent!!.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                contactUsIntent!!.putExtra(common.CODE_PASSWORD_MODE, passMode)
                startActivity(contactUsIntent)

            }

            7 -> {
                Log.d("log_out", "clicked log_out")
            }

            8 -> {
                Log.d("log_out", "clicked log_out")
                doLogout()

            }

            else -> {
                Log.d("menu click", "clicked")
            }
        }

    }

    /**
     * The order of the add calls sets the click positions used in onSelectItemMenu. Only index 0
     * has the "account" type; the rest are "item". The version label is the string resource
     * followed by a literal number.
     */
    fun create_Menu() {

     menuArray.add(Menu_model(getString(R.string.logout), R.drawable.ic_localize,"account")) //0
        menuArray.add(Menu_model(getString(R.string.editprof), R.drawable.ic_edit_prof,"item"))//1
        menuArray.add(Menu_model(getString(R.string.changepassword), R.drawable.ic_password,"item"))//2
        menuArray.add(Menu_model(getString(R.string.changelang), R.drawable.ic_localize,"item"))//3
        menuArray.add(Menu_model(getString(R.string.terms), R.drawable.ic_terms,"item"))//4
        menuArray.add(Menu_model(getString(R.string.privacy), R.drawable.ic_privacy,"item"))//5
        menuArray.add(Menu_model(getString(R.string.contactus), R.drawable.ic_contactus,"item"))//6
        menuArray.add(Menu_model(getString(R.string.version) + " 1.052", R.drawable.ic_version,"item"))//7
        menuArray.add(Menu_model(getString(R.string.logout), R.drawable.ic_logout,"item"))//8

      }


    /**
     * Shows a custom Alerter dialog with a 1000000 ms duration, so in practice it stays until
     * Alerter.hide() runs. OK starts the server logout and No simply hides the dialog.
     */
    fun doLogout() {
        val alert = Alerter.create(activity!!, R.layout.alert)
            .setDuration(1000000)
            .setBackgroundColorRes(R.color.appColor)

        // The text and buttons belong to R.layout.alert, so they are found from the root view of
        // the alert's container.
        val parent = alert.layoutContainer!!.getRootView()
        val tv: TextView = parent.findViewById(R.id.tvCustomLayout) as TextView
        tv.setText(resources.getString(R.string.logoutmsg))

        val ok: Button = parent.findViewById(R.id.ok) as Button
        ok.setOnClickListener {
            // Shows the logout message right away, before the server replies. The cast needs the
            // fragment's context to be an Activity.
            Alert.instance.showMessage(context as Activity, R.string.logout, true)
            serverManager.logout(context!!, object : CallBack {
                override fun SUCCESS(jsonObject: String) {
                    Alerter.hide()
                    // The local session is cleared only on server success. After that the
                    // package's launcher intent is started with CLEAR_TOP and NEW_TASK, and this
                    // activity finishes, so the app restarts from its entry screen.
                    common.session!!.logoutUser()
                    // Relaunch the app from its launcher entry after logging out
                    val i = context!!.packageManager.getLaunchIntentForPackage(
                        context!!.packageName
                    )
                    i!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(i)
                    activity!!.finish()
                }

                // On failure the dialog closes but the session is left alone, so the user stays
                // logged in on the device.
                override fun ERROR(msg: String) {
                    Alerter.hide()
                }
            })
        }

        val no: Button = parent.findViewById(R.id.no) as Button
        no.setOnClickListener {
            Alerter.hide()
        }
        alert.show()


    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment menu_frg.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            menu_frg().apply {
                // Storing the values as arguments keeps them through fragment recreation, and
                // onCreate reads them back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
