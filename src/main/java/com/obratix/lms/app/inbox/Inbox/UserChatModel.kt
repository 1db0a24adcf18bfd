package com.obratix.lms.app.inbox.Inbox

import java.io.Serializable

// a chat partner; type picks the row kind in the list: "item", "loader" or "empty"
class UserChatModel(
    var user_id: Int = 0,
    var fullname: String = "",
    var avatar: String = "",
    var counts: Int = 0,
    var type: String = "item"
) : Serializable
