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
            ok(mapOf("auth_token" to token, "avatar" to avatarOf(user), "birthdate" to user.birthdate, "class_name" to user.className,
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
    // a reset code for the user with this email, mailed (kept here) until the password is changed; only the id is answered
    route("send-rest-pass") { req ->
        val user = data.users.firstOrNull { it.email.equals(req["email"]?.trim(), ignoreCase = true) }
        if (user == null) error(req.say("No account uses this email", "لا يوجد حساب بهذا البريد الإلكتروني"))
        else {
            resetCodes[user.id] = (1000..9999).random().toString()
            ok(mapOf("id" to user.id.toString()))
        }
    }
    // whether the code typed in is the one mailed to the user
    route("confirmCode") { req ->
        val code = req["id"]?.toIntOrNull()?.let { resetCodes[it] }
        if (code != null && code == req["code"]) ok(emptyMap<String, Any>())
        else error(req.say("The code is not correct", "الرمز غير صحيح"))
    }
    // status "0": after a reset (no token, the user id and the mailed code); status "1": the logged-in user, with the old password
    route("changepassword") { req ->
        val npws = req["npws"] ?: ""
        val resetUser = req["user_id"]?.toIntOrNull()?.takeIf { it in resetCodes && resetCodes[it] == req["code"] }?.let { user(it) }
        val user = if (req["status"] == "0") resetUser else req.user
        when {
            npws.isEmpty() -> error(req.say("Enter a new password", "أدخل كلمة مرور جديدة"))
            npws != req["cpws"] -> error(req.say("Passwords do not match", "كلمتا المرور غير متطابقتين"))
            user == null && req["status"] == "0" -> error(req.say("No password reset was requested", "لم يُطلب استرجاع كلمة المرور"))
            user == null -> error(req.say("Please log in again", "الرجاء تسجيل الدخول مجددًا"))
            req["status"] != "0" && user.password != req["oldpws"] ->
                error(req.say("The current password is wrong", "كلمة المرور الحالية غير صحيحة"))
            else -> {
                user.password = npws
                resetCodes.remove(user.id)
                ok(emptyMap<String, Any>())
            }
        }
    }
    route("edit-profile") { req ->
        val user = req.user
        val uname = req["uname"] ?: ""
        when {
            user == null -> error(req.say("Please log in again", "الرجاء تسجيل الدخول مجددًا"))
            uname.isEmpty() || data.users.any { it.uname == uname && it !== user } ->
                error(req.say("This username can't be used", "لا يمكن استخدام اسم المستخدم هذا"))
            else -> {
                user.uname = uname
                user.fullname = req["fullname"] ?: user.fullname
                user.birthdate = req["birthday"] ?: user.birthdate
                user.phone = req["phone"] ?: user.phone
                user.email = req["email"] ?: user.email
                ok(emptyMap<String, Any>())
            }
        }
    }
    // the uploaded image is served under uploads/<name> and becomes the user's avatar
    route("upload-avatar") { req ->
        val user = req.user
        val image = req.files["avatar"]
        if (user == null) error(req.say("Please log in again", "الرجاء تسجيل الدخول مجددًا"))
        else if (image == null || image.isEmpty()) error(req.say("No image was sent", "لم تُرسل أي صورة"))
        else {
            val name = "avatar-${user.id}-${UUID.randomUUID()}.png"
            avatars[name] = image
            user.avatar = "$baseUrl/uploads/$name"
            ok(mapOf("avatar" to user.avatar))
        }
    }
    route("user") { req ->
        val user = req.user
        if (user == null) error(req.say("Please log in again", "الرجاء تسجيل الدخول مجددًا"))
        else ok(mapOf("avatar" to avatarOf(user), "birthdate" to user.birthdate,
            "class" to user.className, "email" to user.email, "id" to user.id, "level" to user.level,
            "name" to user.fullname, "phone" to user.phone, "uname" to user.uname, "utype" to user.utype))
    }
    // the school's contacts; the app adds the social handles to the sites' addresses itself, except YouTube's
    route("aboutus") { _ ->
        val school = data.schools.first()
        ok(mapOf("email" to school.email, "phone" to school.phone, "facebook" to school.facebook,
            "twitter" to school.twitter, "instagram" to school.instagram,
            "youtube" to if (school.youtube.isEmpty()) "" else "https://www.youtube.com/${school.youtube}",
            "image" to imageUrl("school-${school.id}")))
    }
}
