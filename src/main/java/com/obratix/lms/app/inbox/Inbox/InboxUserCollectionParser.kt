/*
 * A page of chat users under data; the list is nullable and starts empty.
 */
package com.obratix.lms.app.inbox.Inbox

import java.util.ArrayList

class InboxUserCollectionParser {
    var data: ArrayList<UserChatModel>? = ArrayList()
}
