// Stand-in for the Alerter library (com.tapadoo.alerter, not served by Maven Central): a banner added on top of
// the activity's content and removed by hide() or after its duration. Only the members this app calls.
package com.tapadoo.alerter

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

/**
 * Unlike the library, this stub's banner appears and leaves without any animation.
 */
class Alerter private constructor(private val activity: Activity, layoutId: Int) {
    private val banner = LinearLayout(activity)
    private val icon = ImageView(activity)
    private val title = TextView(activity)
    private val text = TextView(activity)
    private val progress = ProgressBar(activity)
    private var duration = 3000L

    /** The custom layout given to create(activity, layoutId), inflated inside the banner. */
    val layoutContainer: View?

    init {
        banner.orientation = LinearLayout.VERTICAL
        banner.isClickable = true
        progress.visibility = View.GONE
        title.visibility = View.GONE
        layoutContainer = if (layoutId != 0) LayoutInflater.from(activity).inflate(layoutId, banner, false) else null
        if (layoutContainer != null) banner.addView(layoutContainer)
        else listOf(icon, title, text, progress).forEach { banner.addView(it) }
    }

    fun setTitle(title: CharSequence): Alerter = apply { this.title.text = title; this.title.visibility = View.VISIBLE }
    fun setText(text: CharSequence): Alerter = apply { this.text.text = text }
    fun setText(textId: Int): Alerter = setText(activity.getString(textId))
    fun enableProgress(enable: Boolean): Alerter = apply { progress.visibility = if (enable) View.VISIBLE else View.GONE }
    fun setBackgroundColorRes(colorRes: Int): Alerter = apply { banner.setBackgroundColor(ContextCompat.getColor(activity, colorRes)) }
    fun setProgressColorRes(colorRes: Int): Alerter =
        apply { progress.indeterminateTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, colorRes)) }
    fun setIcon(iconId: Int): Alerter = apply { icon.setImageResource(iconId) }
    fun setIconColorFilter(color: Int): Alerter =
        apply { if (color == 0) icon.clearColorFilter() else icon.setColorFilter(color, PorterDuff.Mode.SRC_IN) }
    fun setDuration(milliseconds: Long): Alerter = apply { duration = milliseconds }

    fun show(): Alerter? {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return null
        content.addView(banner, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        shown.add(WeakReference(this))
        handler.postDelayed({ remove() }, duration)
        return this
    }

    private fun remove() {
        (banner.parent as? ViewGroup)?.removeView(banner)
    }

    companion object {
        private val handler = Handler(Looper.getMainLooper())
        private val shown = ArrayList<WeakReference<Alerter>>()

        /**
         * Unlike the library, whose create first clears any alert already showing, this stub only
         * builds a new banner, so earlier banners stay until hide() runs or their duration ends.
         */
        @JvmStatic
        fun create(activity: Activity): Alerter = Alerter(activity, 0)

        @JvmStatic
        fun create(activity: Activity, layoutId: Int): Alerter = Alerter(activity, layoutId)

        /** Removes every banner still on screen. */
        @JvmStatic
        fun hide() {
            shown.forEach { it.get()?.remove() }
            shown.clear()
        }
    }
}
