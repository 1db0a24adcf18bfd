/*
 * Results of InboxPresenter's listing and search: a parsed page, a failure, the end of the list,
 * or empty.
 */
package com.obratix.lms.app.inbox.Inbox

interface InboxDelegate {
    fun didInboxGetSuccess(userChat: InboxUserCollectionParser)
    fun didInboxGetFail(msg: String)
    fun didMore()
    fun didEmpty()
}
