/*
 * Wraps a context so that its resources and layout direction follow a chosen language.
 */
package com.obratix.lms.app.language

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

class MyContextWrapper(base: Context) : ContextWrapper(base) {

    companion object {
        @JvmStatic
        fun wrap(context: Context, language: String?): ContextWrapper {
            // A null or empty language keeps the original configuration.
            if (language.isNullOrEmpty()) {
                return MyContextWrapper(context)
            }
            val locale = Locale(language)
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)
            // Works on a copy of the configuration, leaving the original context unchanged, and
            // takes the layout direction from the locale so right-to-left languages mirror
            // layouts.
            configuration.setLayoutDirection(locale)
            return MyContextWrapper(context.createConfigurationContext(configuration))
        }
    }
}
