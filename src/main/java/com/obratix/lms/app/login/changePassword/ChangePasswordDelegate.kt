/*
 * Callbacks reporting whether a password change succeeded, or failed with a message.
 */
package com.obratix.lms.app.login.changePassword

interface ChangePasswordDelegate
{

    fun didChangePasswordSuccess()
    fun didChangePasswordFail(msg:String)
}
