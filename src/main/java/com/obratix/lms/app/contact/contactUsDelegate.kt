/*
 * Callback interface: implementers receive either an aboutusModel response or a String message.
 */
package com.obratix.lms.app.contact

interface contactUsDelegate{
    fun  didGetSuccess(response: aboutusModel)
    fun  didGetEmailFail(msg : String)
}
