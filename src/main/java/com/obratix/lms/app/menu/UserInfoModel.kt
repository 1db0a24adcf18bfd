/*
 * Gson mapping of the user-info response: a data, message and result envelope around the nested
 * user record.
 */
package com.obratix.lms.app.menu

import com.google.gson.annotations.SerializedName

data class UserInfoModel(
    @SerializedName("data")
    var `data`: Data,
    @SerializedName("message")
    var message: String,
    @SerializedName("result")
    var result: String
) {
    data class Data(
        @SerializedName("avatar")
        var avatar: String,
        @SerializedName("birthdate")
        var birthdate: Any,
        @SerializedName("class")
        var classX: String,
        @SerializedName("email")
        var email: String,
        @SerializedName("id")
        var id: Int,
        @SerializedName("level")
        var level: String,
        @SerializedName("name")
        var name: String,
        @SerializedName("phone")
        var phone: String,
        @SerializedName("uname")
        var uname: String,
        @SerializedName("utype")
        var utype: String
    )
}
