/*
 * Holds one schedule row's text fields, with type defaulting to "item".
 */
package com.obratix.lms.app.schedule

class SchedulModel(
    var period: String = "",
    var category: String = "",
    var fullname: String = "",
    var type: String = "item"
)
