/*
 * Holds the user fields read from a login response, each starting as an empty string.
 */
package com.obratix.lms.app.login

class LoginModel {
    var auth_token:String = ""
    var avatar:String = ""
    var birthdate:String = ""
    var class_name:String = ""
    var email:String = ""
    var id:String = ""
    var level:String = ""
    var name:String = ""
    var uname:String = ""
    var utype:String = ""
    var phone:String = ""
}
