/*
 * Holds a mutable, nullable list of ChatMessageModel, which starts empty rather than null.
 */
package com.obratix.lms.app.inbox.Chat

import java.util.ArrayList

class BubblesChatCollectionParser {
    var data: ArrayList<ChatMessageModel>? = ArrayList()
}
