/*
 * Lets the user confirm the code that was emailed to them. It reads a SendEmailModel from the
 * intent extras and checks that the code field is not empty. It then asks
 * serverManager.confirmCode to check the model's id together with the typed code. On success it
 * stores the typed code on the model, opens changePassword in mode "0" with that model, and
 * finishes. The resend button goes back to sendEmail. Pressing Enter in the code field does the
 * same as pressing the confirm button.
 */
package com.obratix.lms.app.login.ConfirmCode

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View.OnKeyListener
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.login.BaseFunctions
import com.obratix.lms.app.login.changePassword.changePassword
import com.obratix.lms.app.login.sendEmail.SendEmailModel
import com.obratix.lms.app.login.sendEmail.sendEmail
import com.obratix.lms.app.splash.common
import kotlinx.android.synthetic.main.activity_confirm_code.*

class ConfirmCode : BaseActivity(), BaseFunctions {

    var mCodeConfirm: SendEmailModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_code)
        // The extras bundle must exist, or the !! throws here. If the extra is missing or is not a
        // SendEmailModel, the safe cast leaves mCodeConfirm null.
        mCodeConfirm = intent.extras!![common.CODE_EXTRA_CONFIRM] as? SendEmailModel
        initListiner()
        initUi()
    }

    // Only a fully empty string is rejected, so a code made only of spaces still goes to the
    // server.
    fun validate():Boolean{
        if(confirmCodeTxt.text.toString().equals("")){
            showMessage(this, R.string.confirmEmpty)
            return false
        }
        return true
    }

    override fun initListiner() {
        confirmBtn.setOnClickListener {
            if (validate()) {
                // the server checks the code it mailed; the app never holds it
                serverManager.confirmCode(mCodeConfirm!!.id, confirmCodeTxt.text.toString(), this, object : CallBack {
                    override fun SUCCESS(result: String) {
                        showMessage(this@ConfirmCode, R.string.confirmValid)
                        // The typed code is kept on the model because changePassword sends it as
                        // the "code" parameter with the new password.
                        mCodeConfirm!!.code = confirmCodeTxt.text.toString()
                        val i = Intent(this@ConfirmCode, changePassword::class.java)
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // Mode "0" tells changePassword this is the forgot-password flow, so it
                        // hides the old-password field and skips checking it.
                        i.putExtra(common.CODE_PASSWORD_MODE, "0")
                        i.putExtra(common.CODE_EXTRA_CONFIRM, mCodeConfirm)
                        startActivity(i)
                        finish()
                    }

                    override fun ERROR(msg: String) {
                        // An empty error message is taken to mean there is no connection. Any
                        // other message is shown as a wrong key.
                        showMessage(this@ConfirmCode, if (msg.isEmpty()) R.string.no_internet_msg else R.string.enter_correctKey)
                    }
                })
            }
            // This runs on every click, even when validation fails, and runs before the server
            // replies.
            hideKeyboard()
        }

        resendCodeBtn.setOnClickListener {
            val i = Intent(this, sendEmail::class.java)
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
            finish()
        }

        // Enter produces both a down event and an up event, and only the up event clicks the
        // button, so one press submits once. Returning true consumes the Enter event, while
        // returning false lets every other key reach the field as usual.
        confirmCodeTxt.setOnKeyListener(OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // If the event is a key-up event on the "enter" button
                if (event.action == MotionEvent.ACTION_UP) {
                    // Perform action on key press
                    confirmBtn.performClick()
                    return@OnKeyListener true
                }
            }
            false
        })
    }

    override fun initUi() {


    }


}
