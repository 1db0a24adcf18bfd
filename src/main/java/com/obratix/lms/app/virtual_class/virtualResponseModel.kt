/*
 * A Serializable data class, so it can be put in an Intent or Bundle extra. Every field has a
 * default, which gives it a no-argument constructor.
 */
package com.obratix.lms.app.virtual_class

import java.io.Serializable

data class virtualResponseModel(
    var id: Int = 0,
    var title: String = "",
    var fullname: String = "",
    var date: String = "",
    var start_time: String = "",
    var end_time: String = "",
    var category: String = "",
    var is_live: Int = 0,
    var created_at: String = "",
    var presenter_url: String = "",
    var type: String = "item"
) : Serializable
