/*
 * Callback with one method for a successful login and one for a failed login.
 */
package com.obratix.lms.app.Helper

interface SessionLoginCallBack {

    fun didLoginSuccess()
    fun didLoginFail()
}
