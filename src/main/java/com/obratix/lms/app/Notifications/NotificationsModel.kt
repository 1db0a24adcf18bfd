package com.obratix.lms.app.Notifications

class NotificationsModel {

    var data = ArrayList<Data>()

    // type picks the row kind in the list: "item", "loader" or "empty"; lms is the linked item ({"id": ...}) or []
    class Data(
        var type: String = "item",
        var target: Int = 0,
        var lms: Any? = null,
        var message: String = "",
        var avatar: String = "",
        var date: String? = null
    )
}
