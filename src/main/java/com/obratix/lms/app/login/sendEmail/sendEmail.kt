/*
 * The login screen step that collects an email address, checks it locally and passes it to
 * SendEmailPresenter. The activity registers itself as the presenter's delegate, so the result
 * comes back through didSendEmailSuccess or didSendEmailFail. onCreate creates the presenter and
 * sets the delegate before the listeners are attached, because the click handler dereferences
 * mPresenter with !!.
 */
package com.obratix.lms.app.login.sendEmail

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.Utilites
import com.obratix.lms.app.R
import com.obratix.lms.app.login.BaseFunctions
import com.obratix.lms.app.login.ConfirmCode.ConfirmCode
import com.obratix.lms.app.splash.common

class sendEmail : BaseActivity() , SendEmailDelegate, BaseFunctions {

    var mPresenter: SendEmailPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_email)

        mPresenter = SendEmailPresenter(this)

        mPresenter!!.delegate = this

        initListiner()

        initUi()

    }

    override fun initUi() {

    }

    override fun initListiner() {
        findViewById<Button>(R.id.sendEmail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Only an address that passes validation reaches the presenter, and the keyboard
                // is hidden whether or not validation passed.
                if (validate()) {
                    showMessage(this@sendEmail, R.string.Sending, true)

                    mPresenter!!.sendEmailTap(findViewById<EditText>(R.id.email).text.toString())
                }

                hideKeyboard()
            }

        })

        findViewById<EditText>(R.id.email).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {


                // Enter is acted on only at key up, so one press gives one click; key down returns
                // false and is left to the default handling.
                if (keyCode === KeyEvent.KEYCODE_ENTER) {
                    if (event!!.action == KeyEvent.ACTION_UP) {
                        findViewById<Button>(R.id.sendEmail).performClick()
                        return true
                    }
                }

                return false
            }
        })

    }

    fun validate(): Boolean {
        var valid = true

        // The empty check comes first, so a blank field shows email_msg rather than the format
        // error, and only one message is shown per attempt.
        if(findViewById<EditText>(R.id.email).text.toString().equals("")){
            showMessage(this, R.string.email_msg)
            valid = false
        } else if(!Utilites.instance.isValidEmail(findViewById<EditText>(R.id.email).text.toString())){
            showMessage(this, R.string.email_msg_valid)
            valid = false
        }

        return valid
    }

    //-------------------------------------------------------------------------------------------
    // Send Email
    override fun didSendEmailSuccess(response: SendEmailModel) {

        // On success the returned model goes to ConfirmCode as an extra and this screen finishes,
        // so pressing back does not return here.
        val mIntent = Intent(this, ConfirmCode::class.java)

        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        mIntent.putExtra(common.CODE_EXTRA_CONFIRM , response)

        startActivity(mIntent)

        finish()
    }

    override fun didSendEmailFail(msg: String) {
        showMessageError(this, msg)
    }

}
