/*
 * Shows one Alerter banner over the given Activity, styled by outcome: an orange notice, a correct
 * message on appColor with the ic_correct icon, or an error on red with ic_error. Every method
 * calls Alerter.hide() first, so a new banner replaces the one on screen instead of stacking on
 * it.
 */
package com.obratix.lms.app.Helper

import android.app.Activity
import com.obratix.lms.app.R
import com.tapadoo.alerter.Alerter

class Alert {


    companion object {
        /**
         * The class holds no fields, so callers can share this one object.
         */
        val instance: Alert = Alert()
    }

    /**
     * Takes a string resource id rather than text; isProgress turns on Alerter's progress bar, and
     * the icon defaults to ic_error.
     */
    fun showMessage(baseActivity: Activity, messageRes: Int, isProgress: Boolean = false, icon: Int = R.drawable.ic_error) {
        Alerter.hide()
        Alerter.create(baseActivity)
                .setText(messageRes)
                .enableProgress(isProgress)
                .setBackgroundColorRes(R.color.appOrange)
                .setProgressColorRes(R.color.colorAccent)
                .setIcon(icon)
                .show()
    }

    fun showMessage(baseActivity: Activity, message: String) {
        Alerter.hide()
        Alerter.create(baseActivity)
                .setText(message)
                .setBackgroundColorRes(R.color.appOrange)
                .setProgressColorRes(R.color.colorAccent)
                .show()
    }
    fun showMessageCorrect(baseActivity: Activity, message: String) {
        Alerter.hide()
        Alerter.create(baseActivity)
                .setText(message)
                .setBackgroundColorRes(R.color.appColor)
                .setProgressColorRes(R.color.colorAccent)
                .setIcon(R.drawable.ic_correct)
                .show()
    }
    fun showMessageError(baseActivity: Activity, message: String) {
        Alerter.hide()
        Alerter.create(baseActivity)
                .setText(message)
                .setBackgroundColorRes(R.color.red)
                .setProgressColorRes(R.color.colorAccent)
                .setIcon(R.drawable.ic_error)
                .show()
    }
}
