/*
 * About-us contact details that contactPresenter maps a response onto; each field starts empty.
 */
package com.obratix.lms.app.contact

class aboutusModel {
    var email: String = ""
    var phone: String = ""
    var facebook: String = ""
    var twitter: String = ""
    var instagram: String = ""
    var youtube: String = ""
    var image: String = ""
}
