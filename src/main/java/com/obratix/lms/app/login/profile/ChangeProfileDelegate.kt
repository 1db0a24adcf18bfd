/*
 * Callbacks reporting success or failure of profile edits and avatar uploads.
 */
package com.obratix.lms.app.login.profile

interface ChangeProfileDelegate {
    fun didChangeProfileFail(msg: String)
    fun didChangeProfileSuccess()
    fun didUploadProfileImageSuccess(url: String)
    fun didUploadProfileImageFail(msg: String)
}
