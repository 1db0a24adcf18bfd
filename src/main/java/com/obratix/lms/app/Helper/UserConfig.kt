/*
 * Holds one user's profile and session values as mutable strings, each falling back to a
 * placeholder such as "Guest", "-1" or "none" when the constructor gets no argument for it.
 */
package com.obratix.lms.app.Helper

import com.obratix.lms.app.splash.common

class UserConfig {
    var uname = "Guest"
    var subscribe = ""
    var country = "JO"
    var fullname = "Guest"
    var userid = "-1"
    var avatar = ""
    var gender = "none"
    /**
     * Read from common.langUI when each instance is built, so a later change to common.langUI does
     * not reach instances that already exist.
     */
    var langUI = common.langUI
    var AccountType = "normal"
    var email = "none"
    var auth_token = "none"
    var classNum = "none"
    var level = "none"
    var utype = "none"
    var phone = "none"
    var birthday = "none"
    var domain = "none"

    /**
     * The property initializers above run first, then this body overwrites all 17 fields with the
     * arguments, so an omitted argument ends up with the same default either way.
     */
    constructor(uname: String = "Guest", subscribe: String = "", country: String = "JO", fullname: String = "Guest", userid: String = "-1",
                avatar: String = "", gender: String = "none", langUI: String = common.langUI, AccountType: String = "normal", email: String = "none",
                auth_token: String = "none", classNum: String = "none", level: String = "none", utype: String = "none", phone: String = "none",
                birthday: String = "none", domain: String = "none") {
        this.uname = uname
        this.subscribe = subscribe
        this.country = country
        this.fullname = fullname
        this.userid = userid
        this.avatar = avatar
        this.gender = gender
        this.langUI = langUI
        this.AccountType = AccountType
        this.email = email
        this.auth_token = auth_token
        this.classNum = classNum
        this.level = level
        this.utype = utype
        this.birthday = birthday
        this.phone = phone
        this.domain = domain
    }
}
