/*
 * Declares setup hooks an implementer supplies for building UI and listeners.
 */
package com.obratix.lms.app.login

interface BaseFunctions {
    fun initUi()
    fun initListiner()
}
