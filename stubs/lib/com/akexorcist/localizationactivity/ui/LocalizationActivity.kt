// Stand-in for the LocalizationActivity library (com.akexorcist.localizationactivity, not served by Maven Central):
// an AppCompatActivity that runs LocalizationActivityDelegate. Only the members this app calls.
package com.akexorcist.localizationactivity.ui

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate
import com.akexorcist.localizationactivity.core.OnLocaleChangedListener
import java.util.Locale

abstract class LocalizationActivity : AppCompatActivity(), OnLocaleChangedListener {
    private val localizationDelegate = LocalizationActivityDelegate(this)

    val currentLanguage: Locale
        get() = localizationDelegate.getLanguage(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        localizationDelegate.addOnLocaleChangedListener(this)
        localizationDelegate.onCreate()
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        localizationDelegate.onResume(this)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(localizationDelegate.attachBaseContext(newBase))
    }

    override fun getResources(): Resources = localizationDelegate.getResources(super.getResources())

    fun setLanguage(language: String) = localizationDelegate.setLanguage(this, language)

    fun setLanguage(locale: Locale) = localizationDelegate.setLanguage(this, locale)

    override fun onBeforeLocaleChanged() {}

    override fun onAfterLocaleChanged() {}
}
