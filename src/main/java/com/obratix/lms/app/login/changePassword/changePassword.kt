/*
 * Lets the user set a new password. The mode comes from CODE_PASSWORD_MODE: "0" means arriving
 * from ConfirmCode after a forgotten password, and "1" means arriving from the profile. The
 * activity validates the fields, disables the button, shows a sending message, and calls
 * ChangePasswordPresenter. The presenter reports back through the ChangePasswordDelegate methods
 * implemented here. Success shows a message and closes the screen after two seconds; failure shows
 * the error and allows another try.
 */
package com.obratix.lms.app.login.changePassword

import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.View.OnKeyListener
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.R
import com.obratix.lms.app.login.BaseFunctions
import com.obratix.lms.app.login.sendEmail.SendEmailModel
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import kotlinx.android.synthetic.main.activity_change_password.*
import java.util.Timer
import kotlin.concurrent.schedule

class changePassword: BaseActivity(), ChangePasswordDelegate, BaseFunctions {

    var mPresenter: ChangePasswordPresenter? = null
    var mCodeConfirm: SendEmailModel? = null
    var mChangeMode = "0"//0:change forget password-1:change from profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        // The mode extra is required, and a missing bundle or string throws here.
        mChangeMode = intent.extras!!.getString(common.CODE_PASSWORD_MODE)!!

        mPresenter = ChangePasswordPresenter(this)
        mPresenter!!.delegate = this
        // This stays null in the profile flow, which decides below whether the logged-in user's id
        // or the emailed model's id is sent.
        mCodeConfirm = intent.extras!![common.CODE_EXTRA_CONFIRM] as? SendEmailModel
        mChangeMode = intent.extras!!.getString(common.CODE_PASSWORD_MODE)!!
        initListiner()
        initUi()


    }

    /**
     * Checks run in order, and only the first failing check's message is shown. The old password
     * is required only in mode "1".
     */
    fun validate():Boolean{
        if(mChangeMode == "1") { //change from profile
            if (oldpassword.text.toString().equals("")) {
                showMessage(this, R.string.enter_new_old_title)
                return false
            }
        }

        if(newPassword.text.toString().equals("")){
            showMessage(this, R.string.new_pass_title)
            return false
        }
        if(renterPassword.text.toString().equals("")){
            showMessage(this, R.string.re_enter_new_pass_title)
            return false
        }
        // The comparison is exact and case-sensitive. For example, "abc" and "Abc" are treated as
        // not matching.
        if(!(renterPassword.text.toString()).equals(newPassword.text.toString())){
            showMessage(this, R.string.password_not_match)
            return false
        }

        return true
    }

    override fun initListiner() {
        changePasswordBtn.setOnClickListener {
            if(validate()) {
                // The button stays disabled while the request is pending. Only
                // didChangePasswordFail enables it again.
                changePasswordBtn.isEnabled = false
                showMessage(this,R.string.Sending,true)
                // Without a confirm model, the request uses userConfig.userid and the default
                // empty code. With one, it uses the model's id and the code stored by ConfirmCode.
                if(mCodeConfirm == null) {
                    mPresenter?.ChangePasswordTap(oldpassword.text.toString(),
                            newPassword.text.toString(),
                            renterPassword.text.toString(), userConfig.userid
                            , mChangeMode.toString()
                    )
                }else{
                    mPresenter?.ChangePasswordTap(oldpassword.text.toString(),
                            newPassword.text.toString(),
                            renterPassword.text.toString(), mCodeConfirm!!.id
                            , mChangeMode.toString(), mCodeConfirm!!.code
                    )
                }
            }
            // Runs on every click, whether or not validation passed.
            hideKeyboard()
        }
        // Enter on the last field submits on key-up only, consuming that event, so one press sends
        // one request.
        renterPassword.setOnKeyListener(OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // If the event is a key-up event on the "enter" button
                if (event.action == MotionEvent.ACTION_UP) {
                    // Perform action on key press
                    changePasswordBtn.performClick()
                    return@OnKeyListener true
                }
            }
            false
        })
    }

    override fun initUi() {
        // The old-password field is hidden in mode "0" because validate does not check it in that
        // mode.
        if(mChangeMode == "0"){
            oldpassword.visibility = View.GONE
        }
    }

    override fun didChangePasswordSuccess() {
        hideMessage()
        showMessageCorrect(this, resources.getString(R.string.done_change_password))
        // Keeping the button disabled prevents a second submit during the two seconds before the
        // screen closes.
        changePasswordBtn!!.isEnabled = false
        // This non-daemon timer fires once after 2000 ms. After finishing the activity, it cancels
        // itself so its thread can end.
        val timer = Timer("FinishChangingPassword", false)
        timer.schedule(2000) {
            finish()
            timer.cancel()
        }
    }

    override fun didChangePasswordFail(msg: String) {
        hideMessage()
        showMessageError(this ,msg)
        // Enabling the button again lets the user correct the fields and retry.
        changePasswordBtn!!.isEnabled = true
    }

}
