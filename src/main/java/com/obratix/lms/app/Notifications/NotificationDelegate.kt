/*
 * Callbacks for a notifications request: success with a model, failure with a message, more, or
 * empty.
 */
package com.obratix.lms.app.Notifications

interface NotificationDelegate {
    fun didGetNotificationSuccess(response: NotificationsModel)
    fun didGetNotificationFail(msg: String)
    fun didMore()
    fun didEmpty()
}
