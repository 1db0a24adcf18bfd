/*
 * Callbacks where success delivers a plain string rather than a parsed model.
 */
package com.obratix.lms.app.virtual_class

interface PresencesDelegate {

    fun didSetPresencesSuccess(response: String)
    fun didGetVirtualFail(msg: String)
    fun didEmpty()
    fun didMore()
}
