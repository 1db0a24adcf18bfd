/*
 * Base fragment that applies the app's UI language before the fragment is built. On attach it
 * reads the stored "Language" preference, wraps the incoming context through MyContextWrapper with
 * that language, and sets the resource layout direction from common.langUI; onCreate repeats the
 * direction step. The view is inflated from a fixed layout and forced right-to-left when
 * common.langUI is "ar", left-to-right otherwise.
 */
package com.obratix.lms.app.Base

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import com.obratix.lms.app.R
import com.obratix.lms.app.language.MyContextWrapper
import com.obratix.lms.app.splash.common

import java.util.Locale

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

open class baseFragment : Fragment() {

    override fun onAttach(context: Context) {
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Falls back to common.langUI when no "Language" value has been saved.
        val lang = defaultSharedPreferences.getString(
            "Language", common.langUI
        )
        val configuration: Configuration = resources.configuration
        configuration.setLayoutDirection(Locale( common.langUI))
        resources.updateConfiguration(
            configuration,
            resources.displayMetrics
        )
        // The wrapped context, not the original one, is handed to super, so the fragment is
        // attached to a context built for lang.
        val contextWrapper = MyContextWrapper.wrap(context, lang)
        super.onAttach(contextWrapper)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Done before super.onCreate so the layout direction is already on the resources during
        // the superclass's creation work.
        val configuration: Configuration = resources.configuration
        configuration.setLayoutDirection(Locale(common.langUI))
        resources.updateConfiguration(
            configuration,
            resources.displayMetrics
        )
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Subclasses that do not override onCreateView get this fixed layout.
        val view: View = inflater.inflate(R.layout.fragment_schedule_frg, container, false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Only "ar" gives RTL; any other value, including an empty one, gives LTR.
            if (common.langUI == "ar") ViewCompat.setLayoutDirection(view, ViewCompat.LAYOUT_DIRECTION_RTL) else ViewCompat.setLayoutDirection(view, ViewCompat.LAYOUT_DIRECTION_LTR)
        }

        return view
    }
}
