// Stand-in for the school LMS web server: the chat endpoints.
package com.obratix.lms.stub

import java.text.SimpleDateFormat
import java.util.Date

fun LmsServer.chatRoutes() {
    // the user's conversations, the latest first, each with the partner's unread count
    route("messages/list") { req ->
        val me = req.user ?: return@route denied(req)
        val partnerOf = { m: Message -> if (m.from == me.id) m.to else m.from }
        val latest = data.messages.filter { it.from == me.id || it.to == me.id }.sortedWith(inTimeOrder)
            .associateBy(partnerOf).values.sortedWith(inTimeOrder).reversed()
        page(latest.filter { user(partnerOf(it)) != null }, req) {
            chatUser(me, user(partnerOf(it))!!) + mapOf("message" to it.text, "date" to it.created_at)
        }
    }
    // the conversation with `with`: the newest window first, each window in time order; reading clears its unread ones
    route("messages/view-message") { req ->
        val me = req.user ?: return@route denied(req)
        val reply = page(conversation(me.id, req["with"]?.toIntOrNull()).reversed(), req) {
            if (it.to == me.id) it.read = true
            chatMessage(it)
        }
        (reply as Map<*, *>).mapValues { (key, value) -> if (key == "data") (value as List<*>).reversed() else value }
    }
    route("messages/send") { req ->
        val me = req.user ?: return@route denied(req)
        val partner = req["with"]?.toIntOrNull()?.let { user(it) }
        val text = req["text"]?.trim() ?: ""
        when {
            text.isEmpty() -> error(req.say("Write a message first", "اكتب رسالة أولاً"))
            partner == null || partner !in contacts(me) -> error(req.say("You can't write to this user", "لا يمكنك مراسلة هذا المستخدم"))
            else -> {
                val message = Message((data.messages.maxOfOrNull { it.id } ?: 0) + 1, me.id, partner.id, text,
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()), false)
                data.messages.add(message)
                ok(chatMessage(message))
            }
        }
    }
    // the users whose name holds `word` among those the user may write to (all of them for no word)
    route("messages/search") { req ->
        val me = req.user ?: return@route denied(req)
        val word = req["word"]?.trim() ?: ""
        page(contacts(me).filter { it.fullname.contains(word, ignoreCase = true) }.sortedBy { it.fullname }, req) {
            chatUser(me, it)
        }
    }
    // the badge: how many messages to the user are unread
    route("userChat") { req ->
        val me = req.user ?: return@route denied(req)
        ok(mapOf("count" to data.messages.count { it.to == me.id && !it.read }))
    }
}

private val inTimeOrder = compareBy<Message>({ it.created_at }, { it.id })

private fun LmsServer.conversation(me: Int, partner: Int?) =
    data.messages.filter { (it.from == me && it.to == partner) || (it.from == partner && it.to == me) }.sortedWith(inTimeOrder)

/** Whom [me] may write to: teachers write to everyone; students and parents to the teachers, students to their
 *  classmates too; and anyone [me] already has a conversation with. */
private fun LmsServer.contacts(me: User): List<User> {
    val partners = data.messages.filter { it.from == me.id || it.to == me.id }.map { if (it.from == me.id) it.to else it.from }
    return data.users.filter {
        it.id != me.id && (me.utype == "teacher" || it.utype == "teacher" || it.id in partners ||
            (me.utype == "student" && it.utype == "student" && it.className == me.className))
    }
}

private fun LmsServer.chatUser(me: User, partner: User) = mapOf(
    "user_id" to partner.id, "fullname" to partner.fullname,
    "avatar" to partner.avatar.ifEmpty { imageUrl("user${partner.id}") },
    "counts" to data.messages.count { it.from == partner.id && it.to == me.id && !it.read }, "type" to "item")

private fun chatMessage(message: Message) = mapOf(
    "message_id" to message.id, "text" to message.text, "sender" to message.from, "receiver" to message.to,
    "date" to message.created_at.substring(11, 16), "created_at" to message.created_at, "type" to "item")
