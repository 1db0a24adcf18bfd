package com.obratix.lms.app.child

import java.io.Serializable

// type picks the row kind in the list: "item", "loader" or "empty"
class ChildModel(
    var id: Int = -2,
    var fullname: String = "",
    var email: String = "",
    var classR: String = "",
    var level: String = "",
    var avatar: String = "",
    var type: String = "item"
) : Serializable
