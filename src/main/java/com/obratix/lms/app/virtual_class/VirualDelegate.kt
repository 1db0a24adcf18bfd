/*
 * Callbacks where success delivers a VirtualCollectionParser holding the item list.
 */
package com.obratix.lms.app.virtual_class

interface VirualDelegate {


    fun didGetVirtualSuccess(response: VirtualCollectionParser)
    fun didGetVirtualFail(msg: String)
    fun didEmpty()
    fun didMore()
}
