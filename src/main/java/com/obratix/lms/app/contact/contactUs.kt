/*
 * Shows a contact screen that asks contactPresenter for contact details and, through the
 * contactUsDelegate callbacks, fills the labels, loads a cover image and wires buttons that open
 * Facebook, Twitter, mail, Instagram, YouTube links, WhatsApp or the dialer. onCreate sets up the
 * toolbar, hides containerFrame, shows a connecting message, starts the request and then runs
 * initData and initListiner. If the reply has not arrived by then, mContactInfo is still null, so
 * initData does nothing and the button-hiding block is skipped. didGetSuccess stores the model,
 * reruns both setup methods and reveals the container.
 */
package com.obratix.lms.app.contact

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.R
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_contact_us.*
import timber.log.Timber

class contactUs : BaseActivity() , contactUsDelegate {

    /************Var**********/
    var mPresenter: contactPresenter? = null
    /**
     * Stays null until didGetSuccess; every click handler reads it with !!, so a tap before the
     * reply throws.
     */
    var mContactInfo: aboutusModel?  = null

    /************Lc**********/
    override fun onSupportNavigateUp(): Boolean {
        // Routes the toolbar up arrow through back navigation; returning true marks the event
        // handled.
        onBackPressed()
        return true
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportStartPostponedEnterTransition()
        setContentView(R.layout.activity_contact_us)

        setSupportActionBar(findViewById<Toolbar>(com.obratix.lms.app.iridwan.R.id.app_bar_white))
        supportActionBar!!.show()
        // Kept hidden until didGetSuccess sets it VISIBLE, so an empty layout is not shown while
        // loading.
        containerFrame.visibility = View.GONE
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.title = resources.getString(R.string.contactus)

        mPresenter = contactPresenter(this)
        // The delegate is set before getInfoTab so the reply can reach didGetSuccess or
        // didGetEmailFail.
        mPresenter!!.setDelegate(this)

        showMessage(this, R.string.Connecting, true)
        mPresenter!!.getInfoTab()
        email.text = ""
        whatsapp.text = ""
        phoneCall.text = ""
        initData()
        initListiner()

    }
    /************Extention**********/
    private fun checkInfoIsNull() : Boolean{
        return mContactInfo == null
    }

    /**
     * The same phone value fills both the whatsapp and phoneCall labels.
     */
    private  fun  initData(){
        if ( mContactInfo != null ){
            email.text = mContactInfo!!.email
            whatsapp.text = mContactInfo!!.phone.toString()
            phoneCall.text = mContactInfo!!.phone.toString()

        }

    }

    private fun initListiner(){

        facebook.setOnClickListener { view ->
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + mContactInfo!!.facebook))
                Timber.d("fb://page/" + mContactInfo!!.facebook)
                startActivity(intent)
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pg/" + mContactInfo!!.facebook)))
            }

        }


        twitter.setOnClickListener { view ->
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + mContactInfo!!.twitter))
                startActivity(intent)
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + mContactInfo!!.twitter)))
            }

        }
        email.setOnClickListener { view ->
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mContactInfo!!.email.toString()))
            intent.putExtra(Intent.EXTRA_SUBJECT, "")
            intent.putExtra(Intent.EXTRA_TEXT, "")

            intent.type = "message/rfc822"
            // Binds the send intent to the Gmail package; this handler has no catch around
            // startActivity.
            intent.setPackage("com.google.android.gm")
            startActivity(intent)

        }


        instgram.setOnClickListener { view ->
            try {
                val uri = Uri.parse("https://www.instagram.com/" + mContactInfo!!.instagram + '/')
                val likeIng = Intent(Intent.ACTION_VIEW, uri)
                // Limits the intent to the Instagram app; on ActivityNotFoundException the same
                // URL opens without a package.
                likeIng.setPackage("com.instagram.android")
                startActivity(likeIng)
            } catch (e: ActivityNotFoundException) {
                val uri = Uri.parse("https://www.instagram.com/" + mContactInfo!!.instagram + '/')
                val likeIng = Intent(Intent.ACTION_VIEW, uri)
                startActivity(likeIng)
            }

        }

        youtube.setOnClickListener { view ->
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(mContactInfo!!.youtube.toString())
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val uri = Uri.parse("https://www.instagram.com/" + mContactInfo!!.youtube + '/')
                val likeIng = Intent(Intent.ACTION_VIEW, uri)
                startActivity(likeIng)
            }

        }

        whatsapp.setOnClickListener { view ->
           val sharedWhatsApp = java.lang.Long.parseLong(mContactInfo!!.phone.filter { it.isDigit() }).toString()
            try {

                val waIntent = Intent(Intent.ACTION_MAIN)
                waIntent.component = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
                waIntent.action = Intent.ACTION_SEND
                waIntent.type = "text/plain"

                waIntent.putExtra(Intent.EXTRA_TEXT, "")

                waIntent.putExtra("jid", "$sharedWhatsApp@s.whatsapp.net")
                waIntent.setPackage("com.whatsapp")
                startActivity(waIntent)
            } catch (e: Exception) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")))
                }

            }

        }

        phoneCall.setOnClickListener { view ->
            try {
                // ACTION_DIAL only fills in the dialer; the catch tries ACTION_CALL through a
                // chooser.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mContactInfo!!.phone.toString(), null)))
            } catch (e: Exception) {
                val intent = Intent(Intent.ACTION_CALL)
                intent.data = Uri.parse("tel:"  + mContactInfo!!.phone)
                val call = Intent.createChooser(intent, "Call now")
                startActivity(call)
            }

        }
        // hide the contact buttons that have no link
        try {

            // Facebook is made INVISIBLE, keeping its space, while the other empty links use GONE;
            // a null mContactInfo throws here and is only logged.
            if (mContactInfo!!.facebook == "") {
                facebook.visibility = View.INVISIBLE
            }
            if (mContactInfo!!.twitter == "") {
                twitter.visibility = View.GONE
            }
            if (mContactInfo!!.email == "") {
                email.visibility = View.GONE
            }
            if (mContactInfo!!.instagram == "") {
                instgram.visibility = View.GONE
            }
            if (mContactInfo!!.youtube == "") {
                youtube.visibility = View.GONE
            }


        } catch (e: Exception) {
            Timber.d("ButtonSocial $e")
        }

    }
    /************Delegate**********/
    override fun didGetSuccess(response: aboutusModel) {
        // Clears the connecting message before the model is stored and applied.
        hideMessage()
        mContactInfo = response

        initData()
        // Rerunning initListiner sets the listeners again and now applies the empty-link hiding
        // with real data.
        initListiner()
        containerFrame.visibility = View.VISIBLE
        Picasso.get()
                .load(mContactInfo!!.image).placeholder(R.drawable.placeholder).error(R.drawable.no_picture).
                into(cover)
    }


    /**
     * On failure the message is replaced by the error text and containerFrame stays hidden.
     */
    override fun didGetEmailFail(msg: String) {
        hideMessage()
     showMessageError(this,msg)
    }


}
