/*
 * Holds the app-wide common and userConfig values and, at start, routes to the main screen or to
 * login. onCreate creates the SessionManager and calls checkLogin, which answers through
 * SessionLoginCallBack. On success the saved user is loaded and its domain becomes the school
 * domain and the API base before bottom_navigiation starts; otherwise login starts, and in both
 * cases splash finishes.
 */
package com.obratix.lms.app.splash

import android.content.Intent
import android.os.Bundle
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.Common
import com.obratix.lms.app.Helper.SessionLoginCallBack
import com.obratix.lms.app.Helper.SessionManager
import com.obratix.lms.app.Helper.UserConfig
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.login.login

val common: Common = Common.instance
var userConfig: UserConfig = UserConfig()

class splash : BaseActivity(), SessionLoginCallBack {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        common.session = SessionManager(this)
        common.session!!.checkLogin(this)
    }

    override fun didLoginSuccess() {
        userConfig = common.session!!.getUserDetails()
        common.schoolInfo!!.schoolDomain = userConfig.domain
        serverManager.reinitApiUrl(userConfig.domain)
        startActivity(Intent(this, bottom_navigiation::class.java))
        finish()
    }

    override fun didLoginFail() {
        startActivity(Intent(this, login::class.java))
        finish()
    }
}
