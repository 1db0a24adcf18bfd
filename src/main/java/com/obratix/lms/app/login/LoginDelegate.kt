/*
 * Callbacks reporting whether domain lookup and login succeeded, failures carrying a message.
 */
package com.obratix.lms.app.login

import com.obratix.lms.app.Helper.UserConfig

interface LoginDelegate {
    fun didGetLmsDomain(domain: String)
    fun didGetLmsDomainFail(msg: String)
    fun didLoginSuccess(userConfig: UserConfig)
    fun didLoginFail(msg: String)
}
