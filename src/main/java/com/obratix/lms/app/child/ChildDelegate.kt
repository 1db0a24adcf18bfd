/*
 * Callbacks ChildPresenter uses to report parsed children, failures, or no-more-data.
 */
package com.obratix.lms.app.child

interface ChildDelegate {
    fun didGetChildSuccess(response: ChildCollectionParser)
    fun didGetChildFail(msg: String)
    fun didEmpty()
}
