/*
 * Shows a language picker that checks the current language, switches the app between English and
 * Arabic, and saves the choice. Tapping a language saves the code through the two-argument
 * setLanguage. It then updates first-run or change-language flags in the "ObratixLms" preferences
 * and passes the locale to the LocalizationActivity base. On first run the back button is hidden,
 * and Select relaunches the app instead.
 */
package com.obratix.lms.app.language

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.obratix.lms.app.R
import com.obratix.lms.app.splash.common
import java.util.Locale
import kotlinx.android.synthetic.main.activity_language.*
import timber.log.Timber

class language : LocalizationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)

        val checkImg = this.findViewById<ImageView>(R.id.enCheck)
        checkImg.visibility = View.INVISIBLE
        val checkImgAr = this.findViewById<ImageView>(R.id.arCheck)
        checkImgAr.visibility = View.INVISIBLE


        // Any code other than "ar" falls back to checking English.
        val selectedLang:String = currentLanguage.language
        Timber.d("Selcted langauge is :" + selectedLang)
        if(selectedLang=="ar"){
            checkImgAr.visibility = View.VISIBLE
        }else{
            checkImg.visibility = View.VISIBLE
        }

        setMirrorRtl(R.drawable.ic_back,this.findViewById<ImageView>(R.id.backBtn))

        val preferences = getSharedPreferences("ObratixLms", Context.MODE_PRIVATE)
        // The flag defaults to true when the key is absent, so a fresh install shows Select and
        // hides back.
        val isFirstRun = preferences.getBoolean("isFirstRun", true)


        if (isFirstRun) {
            backBtn.visibility = View.INVISIBLE
            Select.visibility = View.VISIBLE
        }else{
            backBtn.visibility = View.VISIBLE
            Select.visibility = View.INVISIBLE
        }
        // The back label is tied to the back button so both appear or vanish together.
        backWord.visibility = backBtn.visibility
        backBtn.setOnClickListener {
            super.onBackPressed()
        }

        english.setOnClickListener{
            // Read again at tap time, not reused from onCreate, because an earlier tap on this
            // screen may already have cleared it; a second tap then records changeLanguageAction
            // instead.
            val isFirstRun = getSharedPreferences("ObratixLms", Context.MODE_PRIVATE).getBoolean("isFirstRun", true)
            setLanguage(this,"en")
            if (isFirstRun) {
                getSharedPreferences("ObratixLms", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit()
            }else{
                getSharedPreferences("ObratixLms", Context.MODE_PRIVATE).edit().putBoolean("changeLanguageAction", true).commit()
            }
            // This one-argument call goes to the base class, not to the two-argument setLanguage
            // below.
            setLanguage(java.util.Locale.ENGLISH)
        }
        arabic.setOnClickListener{
            val isFirstRun = getSharedPreferences("ObratixLms", Context.MODE_PRIVATE).getBoolean("isFirstRun", true)
            setLanguage(this,"ar")
            if (isFirstRun) {
                getSharedPreferences("ObratixLms", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit()
            }else{
                getSharedPreferences("ObratixLms", Context.MODE_PRIVATE).edit().putBoolean("changeLanguageAction", true).commit()
            }
            setLanguage("ar")
        }
        Select.setOnClickListener{
            restartApp()
        }


    }
    private fun restartApp() {
        // Getting launch intent with FLAG_ACTIVITY_CLEAR_TOP, so all other activities will close
        val intent = baseContext.packageManager
                .getLaunchIntentForPackage(baseContext.packageName)
        // Throws if the package has no launch intent.
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        // Ends the process right after starting the fresh task, so no old activity state survives.
        System.exit(0)
    }
    /**
     * Writes the same code to common.langUI and the session, to the "language" and "appLang" keys
     * of "ObratixLms", and to "Language" in the default preferences.
     */
    fun setLanguage(context: Context,lang: String) {


        common.langUI = lang
        // Throws if common.session has not been set.
        common.session!!.savelanguage(common.langUI)
        this.getSharedPreferences("ObratixLms", Context.MODE_PRIVATE).edit().putString("language", lang)
                .commit()

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPrefs.edit().putString("Language", lang).apply()

        val pref = getSharedPreferences("ObratixLms", Context.MODE_PRIVATE)
        if (pref != null) {

            val prefEditor = pref.edit()
            prefEditor.putString("appLang", lang)
            prefEditor.commit()
        }

    }
    fun setMirrorRtl(res: Int, img:ImageView) {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            TODO("VERSION.SDK_INT < LOLLIPOP")
        }
        val drawable = getDrawable(res)
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {

            // Auto-mirroring flips the arrow in right-to-left layouts such as Arabic; throws if
            // the resource yields no drawable.
            drawable!!.setAutoMirrored( true )
            img.setImageDrawable( drawable )
        }
    }

}
