// Stand-in for the LocalizationActivity library (com.akexorcist.localizationactivity, not served by Maven Central):
// keeps the chosen locale in preferences, applies it to the activity's context and resources, and recreates the
// activity when it changes. Only the members this app calls.
package com.akexorcist.localizationactivity.core

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

class LocalizationActivityDelegate(private val activity: Activity) {
    private val listeners = ArrayList<OnLocaleChangedListener>()
    private var currentLocale: Locale? = null

    fun addOnLocaleChangedListener(listener: OnLocaleChangedListener) {
        listeners.add(listener)
    }

    /** The first activity of a new install keeps the device's locale as the chosen one. */
    fun onCreate() {
        if (prefs(activity).getString(KEY_LANGUAGE, null) == null) save(activity, Locale.getDefault())
        currentLocale = getLanguage(activity)
    }

    fun onResume(context: Context) {
        val locale = getLanguage(context)
        if (currentLocale != null && locale != currentLocale) {
            currentLocale = locale
            activity.recreate()
        }
    }

    fun attachBaseContext(context: Context): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(getLanguage(context))
        return context.createConfigurationContext(configuration)
    }

    fun getApplicationContext(applicationContext: Context): Context = applicationContext

    fun getResources(resources: Resources): Resources {
        val locale = currentLocale ?: return resources
        val configuration = resources.configuration
        if (configuration.locales[0] != locale) {
            configuration.setLocale(locale)
            @Suppress("DEPRECATION")
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    fun setLanguage(context: Context, language: String) = setLanguage(context, Locale(language))

    fun setLanguage(context: Context, language: String, country: String) = setLanguage(context, Locale(language, country))

    fun setLanguage(context: Context, locale: Locale) {
        if (locale == getLanguage(context)) return
        listeners.forEach { it.onBeforeLocaleChanged() }
        save(context, locale)
        currentLocale = locale
        activity.recreate()
        listeners.forEach { it.onAfterLocaleChanged() }
    }

    fun getLanguage(context: Context): Locale {
        val prefs = prefs(context)
        val language = prefs.getString(KEY_LANGUAGE, null) ?: return Locale.getDefault()
        return Locale(language, prefs.getString(KEY_COUNTRY, "")!!)
    }

    private fun save(context: Context, locale: Locale) =
        prefs(context).edit().putString(KEY_LANGUAGE, locale.language).putString(KEY_COUNTRY, locale.country).commit()

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS = "localization_activity"
        private const val KEY_LANGUAGE = "language"
        private const val KEY_COUNTRY = "country"
    }
}
