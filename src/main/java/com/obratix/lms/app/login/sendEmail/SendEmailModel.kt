/*
 * Holds the id and code fields parsed from the server's JSON reply.
 */
package com.obratix.lms.app.login.sendEmail

import java.io.Serializable

class SendEmailModel : Serializable {

    var id : String = ""
    var code : String = ""

}
