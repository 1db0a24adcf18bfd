/*
 * Receives either the parsed server reply or a failure message text.
 */
package com.obratix.lms.app.login.sendEmail

interface SendEmailDelegate {

    fun didSendEmailSuccess(response: SendEmailModel)
    fun didSendEmailFail(msg: String)

}
