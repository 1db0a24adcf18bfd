/*
 * Callbacks: success receives a ClassModel.Data, and failure receives a message string.
 */
package com.obratix.lms.app.virtual_class

interface ClassDelegate {

    fun didGetClassSuccess(response: ClassModel.Data)
    fun didGetVirtualFail(msg: String)
    fun didEmpty()
    fun didMore()
}
