/*
 * Runs a two-step sign-in screen: the login button first resolves the school ID to a server domain
 * through LoginPresenter, then, once that succeeds, sends the email and password. The presenter
 * reports back through the LoginDelegate callbacks, which toggle the credential fields and store
 * the confirmed school ID in oldSchoolId. The text watcher compares the school field with
 * oldSchoolId, so editing the ID locks the credentials again until a new lookup succeeds. A
 * successful login saves the session and replaces this screen with the main navigation screen.
 */
package com.obratix.lms.app.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.UserConfig
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.language.language
import com.obratix.lms.app.login.sendEmail.sendEmail
import com.obratix.lms.app.privacy.Privacy
import com.obratix.lms.app.privacy.terms_and_condition
import com.obratix.lms.app.splash.common

class login : BaseActivity() ,LoginDelegate{
    var mPresenter: LoginPresenter? = null
    /**
     * The school ID whose domain lookup last succeeded; empty until didGetLmsDomain runs, so the
     * login button's first branch can't be taken before a lookup.
     */
    var oldSchoolId = ""

    override fun onResume() {
        super.onResume()
        // Opens the language picker only on the first resume; commit writes the flag
        // synchronously, so later resumes skip it.
        if (prefs != null && prefs!!.getBoolean("firstrun", true)) {
            findViewById<LinearLayout>(R.id.language).performClick()
            prefs!!.edit().putBoolean("firstrun",false).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The presenter and its delegate must exist before initUi, because initUi can click the
        // login button, whose handler dereferences mPresenter.
        mPresenter = LoginPresenter(this)
        mPresenter!!.delegate = this
        initListiner ()
        initUi()

        // Runs last, so the email and password fields start disabled until didGetLmsDomain enables
        // them.
        InactiveLoginBox()
    }

    fun initListiner ()
    {
        findViewById<Button>(R.id.loginBtn).setOnClickListener( object : View.OnClickListener
        {
            override fun onClick(view: View)
            {
                // Login is sent only if a domain is known and the school field still holds the ID
                // it was resolved for; otherwise the click starts a new domain lookup.
                if (mPresenter!!.mLoginDomain != "" && oldSchoolId == findViewById<EditText>(R.id.schoolID).text.toString() ) {
                    if (validate()) {
                        showMessage(this@login, R.string.Connecting, true)
                        mPresenter!!.loginTap(
                            findViewById<EditText>(R.id.email).text.toString(),
                            findViewById<EditText>(R.id.email).text.toString(),
                            findViewById<EditText>(R.id.password).text.toString())
                    }
                    hideKeyboard()
                    return
                }

                // An empty school ID shows a message and keeps the credential fields locked.
                if (!validateDomain()) {
                    InactiveLoginBox()
                    hideKeyboard()
                    return
                }
                showMessage(this@login, R.string.get_School_info,true)
                mPresenter!!.getLmsDomain(findViewById<EditText>(R.id.schoolID).text.toString())

                hideKeyboard()
            }
        })

        findViewById<LinearLayout>(R.id.language).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View) {
                val intent = Intent(this@login, language::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivityForResult(intent, common.CHANGE_LANG_CODE)
            }
        })

        findViewById<Button>(R.id.forgetBtn).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View) {
                val intent = Intent(this@login, sendEmail::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })

        findViewById<TextView>(R.id.privacyBtn).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View)
            {
                val intent = Intent(this@login, Privacy::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })

        findViewById<TextView>(R.id.termsbtn).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View) {
                val intent = Intent(this@login, terms_and_condition::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })
        findViewById<EditText>(R.id.schoolID).setOnKeyListener(object : View.OnKeyListener
        {
            override fun onKey(view: View?, keyCode: Int, keyEvent: KeyEvent): Boolean {
                // Only the key-up half of Enter is handled, so one press triggers one action;
                // Enter is consumed either way.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_UP) {
                    if (common.schoolInfo!!.schoolDomain == "" )
                    {
                        findViewById<Button>(R.id.loginBtn).performClick()
                    }
                    return true
                }
                return false
            }
        })
        // Enter in the password field acts as a click on the login button, so it follows the same
        // two-step path.
        findViewById<EditText>(R.id.password).setOnKeyListener(object : View.OnKeyListener
        {
            override fun onKey(view: View?, keyCode: Int, keyEvent: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_UP) {
                    findViewById<Button>(R.id.loginBtn).performClick()
                    return true
                }
                return false
            }
        })
    }

    fun initUi()
    {
        findViewById<EditText>(R.id.schoolID).imeOptions = EditorInfo.IME_ACTION_GO

        if (common.langUI != "ar")
            findViewById<TextView>(R.id.langTxt).text = "تغيير اللغة"
        else
            findViewById<TextView>(R.id.langTxt).text = "Language"

        findViewById<EditText>(R.id.schoolID).addTextChangedListener(watcher)

        // A fixed school id skips the school step and connects right away
        if ("43" != "-1")
        {
            findViewById<EditText>(R.id.schoolID).visibility = View.GONE
            // setText fires the watcher, which locks the fields because oldSchoolId is still
            // empty. Traced: oldSchoolId is "" and the field is "43", so the click skips the login
            // branch, validateDomain passes, and getLmsDomain("43") runs.
            findViewById<EditText>(R.id.schoolID).setText("43")
            findViewById<Button>(R.id.loginBtn).performClick()
        }


    }
    /**
     * The callbacks only look up views when text changes, which happens after setContentView.
     * Example: with oldSchoolId "43", typing "431" locks the fields and shows connect_school;
     * deleting back to "43" re-enables login without a new lookup.
     */
    val watcher: TextWatcher =
       object  : TextWatcher
        {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (oldSchoolId!= findViewById<EditText>(R.id.schoolID).text.toString()) {
                    InactiveLoginBox()
                    findViewById<Button>(R.id.loginBtn).text = resources.getString(R.string.connect_school)
                }
                else
                {
                    activeLoginBox()
                    findViewById<Button>(R.id.loginBtn).text = resources.getString(R.string.login)
                }
            }
            override fun afterTextChanged(editable: Editable) {}
        }

    fun validateDomain(): Boolean {
        if (findViewById<EditText>(R.id.schoolID).text.toString() == "")
        {
            showMessage(this, R.string.valid_school_id)
            return false
        }
        return true
    }

    /**
     * The checks run in order and stop at the first empty field, so only one message shows at a
     * time.
     */
    fun validate(): Boolean {
        if (findViewById<EditText>(R.id.schoolID).text.toString() == "")
        {
            showMessage(this, R.string.valid_school_id)
            return false
        }
        if (findViewById<EditText>(R.id.email).text.toString() == "")
        {
            showMessage(this, R.string.valid_email)
            return false
        }

        if (findViewById<EditText>(R.id.password).text.toString() == "")
        {
            showMessage(this, R.string.valid_password)
            return false
        }

        return true
    }

    /**
     * The school field's keyboard action becomes Next so the user can move on to the credentials;
     * an open keyboard only picks up a new imeOptions value once input restarts, hence
     * restartKeyboard afterwards.
     */
    fun activeLoginBox()
    {
        findViewById<EditText>(R.id.email).alpha=1F
        findViewById<EditText>(R.id.password).alpha=1F
        findViewById<EditText>(R.id.email).isEnabled=true
        findViewById<EditText>(R.id.password).isEnabled=true
        findViewById<Button>(R.id.forgetBtn).visibility = View.VISIBLE
        findViewById<EditText>(R.id.schoolID).imeOptions = EditorInfo.IME_ACTION_NEXT
        restartKeyboard(findViewById<EditText>(R.id.schoolID))
    }

    /**
     * Mirrors activeLoginBox: the credentials are dimmed and disabled, the forget button stays in
     * the layout but is hidden, and the school field gets the Go action again.
     */
    fun InactiveLoginBox()
    {
        findViewById<EditText>(R.id.email).alpha=0.5F
        findViewById<EditText>(R.id.password).alpha=0.5F
        findViewById<EditText>(R.id.email).isEnabled=false
        findViewById<EditText>(R.id.password).isEnabled=false
        findViewById<Button>(R.id.forgetBtn).visibility =View.INVISIBLE
        findViewById<EditText>(R.id.schoolID).imeOptions = EditorInfo.IME_ACTION_GO
        restartKeyboard(findViewById<EditText>(R.id.schoolID))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == common.CHANGE_LANG_CODE)
        {

        }
    }

    override fun didLoginSuccess(userConfig:UserConfig)
    {
        hideMessage()
        // The session is stored before the next screen starts; finish removes this screen, so Back
        // does not return to it.
        common.session!!.createLoginSession(userConfig)

        startActivity(Intent(applicationContext, bottom_navigiation::class.java))

        finish()
    }

    override fun didLoginFail(msg: String)
    {
        hideMessage();
        showMessageError(this, msg)
    }


    override fun didGetLmsDomain(domain: String) {
        hideMessage()
        // The API base URL is taken from common.schoolInfo, not from the domain argument, and is
        // reset before oldSchoolId is updated and the fields open.
        serverManager.reinitApiUrl(common.schoolInfo!!.schoolDomain)
        oldSchoolId = common.schoolInfo!!.schoolID
        findViewById<Button>(R.id.loginBtn).text = resources.getString(R.string.login)
        activeLoginBox()
    }

    /**
     * oldSchoolId is left unchanged, so the next click on the login button repeats the domain
     * lookup instead of sending credentials.
     */
    override fun didGetLmsDomainFail(msg: String) {
        hideMessage()
        showMessageError(this, msg)
        InactiveLoginBox()
    }

}
