/*
 * Callbacks through which Menu_presenter reports how the user-info request ended.
 */
package com.obratix.lms.app.menu

interface MenuProfileDelegate {
    fun didGetUserInfoSuccess(response: UserInfoModel.Data)
    fun didGetUserInfoFail(msg: String)
    fun didEmpty()
}
