// Stand-in for the school LMS web server: the portal's school lookup and the account endpoints.
package com.obratix.lms.stub

import java.util.UUID

fun LmsServer.accountRoutes() {
    // LmsDomain: school id -> the school's API root (this server)
    route("en/api/app/get-lms-domain/") { req ->
        if (data.schools.any { it.id == req["id"] }) ok(mapOf("domain" to "$baseUrl/"))
        else error(req.say("Invalid school ID", "رقم المدرسة غير صحيح"))
    }
    route("login") { req ->
        val user = data.users.firstOrNull { (it.uname == req["uname"] || it.email == req["uname"]) && it.password == req["pws"] }
        if (user == null) error(req.say("Wrong username or password", "اسم المستخدم أو كلمة المرور غير صحيحة"))
        else {
            val token = UUID.randomUUID().toString()
            tokens[token] = user.id
            ok(mapOf("auth_token" to token, "avatar" to user.avatar, "birthdate" to user.birthdate, "class_name" to user.className,
                "email" to user.email, "id" to user.id.toString(), "level" to user.level, "name" to user.fullname,
                "uname" to user.uname, "utype" to user.utype, "phone" to user.phone))
        }
    }
    // always succeeds, so that a user can leave even with a token the server no longer knows
    route("logout") { req ->
        tokens.remove(req.token)?.let { deviceTokens.remove(it) }
        ok(emptyMap<String, Any>())
    }
    route("firebase-token") { req ->
        deviceTokens[req.user?.id ?: 0] = req["token"] ?: ""
        ok(emptyMap<String, Any>())
    }
}
