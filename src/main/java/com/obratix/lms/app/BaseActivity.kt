/*
 * Base activity that sends locale handling through LocalizationActivityDelegate and keeps the
 * shared common.langUI in step with it. The delegate is wired into attachBaseContext, onCreate and
 * onResume, and also serves getResources and getApplicationContext, so resource lookups pass
 * through it. onCreate sets the default Locale and layout direction from common.langUI, then
 * overwrites common.langUI from the "appLang" preference; onResume then replaces it with the
 * delegate's current language. Subclasses also get helpers for toolbars, Alerter banners, the soft
 * keyboard, fragment replacement and RTL checks.
 */
package com.obratix.lms.app

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate
import com.akexorcist.localizationactivity.core.OnLocaleChangedListener
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.splash
import com.tapadoo.alerter.Alerter

import java.util.Locale

open class BaseActivity : AppCompatActivity(), OnLocaleChangedListener {
    /**
     * Built during field initialisation, so it already exists when the framework calls
     * attachBaseContext, which comes before onCreate.
     */
    private val localizationDelegate = LocalizationActivityDelegate(this)

    /**
     * Null until onCreate runs; it opens a different preferences file from the one that holds
     * "appLang".
     */
    var prefs: SharedPreferences?=null
    /**
     * Defaults to "BaseActivity" until setTagName replaces it.
     */
    var TAG = "BaseActivity"
    var mContext: Context? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        localizationDelegate.addOnLocaleChangedListener(this)
        localizationDelegate.onCreate()

        mContext = this
        prefs=getSharedPreferences("com.obratix.lms", Context.MODE_PRIVATE);

        val locale = Locale(common.langUI)
        // isRTL reads Locale.getDefault, so this line decides its result.
        Locale.setDefault(locale)
        val configuration:Configuration
        configuration =resources.configuration
        configuration.setLayoutDirection(Locale(common.langUI))

        resources.updateConfiguration(configuration, resources.displayMetrics)

        configuration.setLocale(locale)
        super.onCreate(savedInstanceState)

        // Read after super.onCreate; "ar" is returned when the key is missing, which is what the
        // !! relies on.
        val pref = getSharedPreferences("ObratixLms", Context.MODE_PRIVATE)
        if (pref != null) {
            common.langUI = pref.getString("appLang", "ar")!!
        }

    }

    protected override fun onResume() {
        super.onResume()
        // Because onResume always follows onCreate, common.langUI ends up as the delegate's
        // language (for example "en"), not the "appLang" value read in onCreate.
        common.langUI = this.getCurrentLanguage().language
        localizationDelegate.onResume(this)
    }

    protected override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(localizationDelegate.attachBaseContext(newBase))
    }

    public override fun getApplicationContext(): Context {
        return localizationDelegate.getApplicationContext(super.getApplicationContext())
    }

    /**
     * onCreate's resources.configuration goes through this override, so it edits the delegate's
     * resources.
     */
    public override fun getResources(): Resources {
        return localizationDelegate.getResources(super.getResources())
    }

    /**
     * All three overloads forward to the delegate with this activity.
     */
    public fun setLanguage(language: String) {
        localizationDelegate.setLanguage(this, language)
    }

    public fun setLanguage(language: String, country: String) {
        localizationDelegate.setLanguage(this, language, country)
    }

    public fun setLanguage(locale: Locale) {
        localizationDelegate.setLanguage(this, locale)
    }

    public fun getCurrentLanguage(): Locale {
        return localizationDelegate.getLanguage(this)
    }

    override fun onBeforeLocaleChanged() {
        /* ignored */
    }


    override fun onAfterLocaleChanged() {
    }

    private fun restartApp() {
        val i = Intent(getApplicationContext(), splash::class.java)
        val mPendingIntentId = 123456
        val mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, i, PendingIntent.FLAG_CANCEL_CURRENT)
        val mgr = getApplicationContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent)
        System.exit(0)
    }

    /**
     * Sets TAG to the activity's class name relative to the package.
     */
    fun setTagName(self: Activity){
        TAG = self.localClassName;
    }
    
    /**
     * On Lollipop and later, marks the drawable auto-mirrored so it flips itself in an RTL layout,
     * then shows it in img.
     */
    fun setMirrorRtl(res:Int,img:ImageView){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            val back_btn = getDrawable(res)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                back_btn!!.setAutoMirrored(true)
                img.setImageDrawable(back_btn)

            }

        } else {
            TODO("VERSION.SDK_INT < LOLLIPOP")
        }
    }


    /**
     * Mirrors view horizontally with scaleX -1 when common.langUI is "ar", and resets it to 1
     * otherwise.
     */
    fun flip(view:View , layout:View) {
        layout.getLayoutDirection()
        if (common.langUI == "ar")
            view.setScaleX(-1f)
        else
            view.setScaleX(1f)
    }

   /**
    * Must be called after the content view holding app_bar_white is set; without that toolbar,
    * supportActionBar is null and the !! calls throw.
    */
   fun addWhiteAppBar(){
       val toolbar = this.findViewById<Toolbar>(com.obratix.lms.app.iridwan.R.id.app_bar_white)
       this.setSupportActionBar(toolbar)
       this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
       this.supportActionBar!!.setDisplayShowHomeEnabled(true)
       this.supportActionBar!!.setElevation(10.0f)

   }


    /**
     * Orange banner from a string resource, with an optional progress bar and ic_error as the
     * default icon.
     */
    fun showMessage(baseActivity:Activity, str:Int, isprogress: Boolean=false,icon:Int = R.drawable.ic_error){
        Alerter.create(baseActivity).setText(str).enableProgress(isprogress)
            .setBackgroundColorRes(R.color.appOrange).setProgressColorRes(R.color.colorAccent).setIcon(icon).show();
    }

    /**
     * Same orange banner for plain text, without setting an icon.
     */
    fun showMessage(baseActivity:Activity, str:String ){
        Alerter.create(baseActivity).setText(str).setBackgroundColorRes(R.color.appOrange)
            .setProgressColorRes(R.color.colorAccent).show();
    }

    fun showMessageCorrect(baseActivity:Activity, str:String ){
        Alerter.create(baseActivity).setText(str).setBackgroundColorRes(R.color.appColor)
            .setProgressColorRes(R.color.colorAccent).setIcon(R.drawable.ic_correct).show();
    }

    fun showMessageError(baseActivity:Activity, str:String ){
        Alerter.create(baseActivity).setText(str).setBackgroundColorRes(R.color.red)
            .setProgressColorRes(R.color.colorAccent).setIcon(R.drawable.ic_error).show();
    }

    /**
     * Dismisses whichever Alerter banner is showing.
     */
    fun hideMessage(){
        Alerter.hide()
    }

    fun hideKeyboard() {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
    fun restartKeyboard(editText: EditText){
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.restartInput(editText)
    }

    /**
     * Uses replace with no back stack, so the previous fragment is removed and Back does not
     * return to it; commit runs later, not at once. Returns false and does nothing for a null
     * fragment.
     */
    fun loadFragment(container:Int,fragment: Fragment?): Boolean {
        //switching fragment
        if (fragment != null) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(container, fragment )
                    .commit()

            return true
        }
        return false
    }


   fun isRTL():Boolean{
        // Follows the default locale set in onCreate, for example "ar" gives true and "en" false.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL
   }



}
