// Stand-in for the school LMS web server: the subject endpoints (lessons, homework, quizzes, a virtual class's URL).
package com.obratix.lms.stub

import java.time.LocalDate

fun LmsServer.subjectRoutes() {
    route("home/lessons") { req -> items(req, "lesson") }
    route("home/homeworks") { req -> items(req, "homework") }
    route("home/quizzes") { req -> items(req, "quiz") }
    // the class page of a live class; a notification's card asks it with from/to and wants the class as a list item
    route("virtual-class/get-url") { req ->
        learner(req) ?: return@route denied(req)
        val vc = data.virtual_classes.firstOrNull { it.id.toString() == req["id"] }
        when {
            vc == null -> error(req.say("No such virtual class", "لا يوجد صف افتراضي كهذا"))
            req["from"] != null -> page(listOf(vc), req) {
                item(vc.id, 0.0, vc.category, vc.title, vc.created_at, contentUrl("vc/${vc.id}"))
            }
            !isLive(vc, LocalDate.now()) -> error(req.say("The session is not live now", "الجلسة ليست مباشرة الآن"))
            else -> ok(mapOf("path" to contentUrl("vc/${vc.id}")))
        }
    }
}

/** The items of [kind] of the subject (category_id) and curriculum (curriculumsid) for the day, or the one item id
 *  names, in from..to windows. */
private fun LmsServer.items(req: Req, kind: String): Any {
    val learner = learner(req) ?: return denied(req)
    val id = req["id"]?.toIntOrNull()
    val weekday = req["day"]?.let { runCatching { LocalDate.parse(it).dayOfWeek.name }.getOrNull() }
    val list = data.items.filter { it.kind == kind }.filter {
        if (id != null) it.id == id
        else (req["category_id"] == null || it.category.toString() == req["category_id"]) &&
            (req["curriculumsid"] == null || it.curriculum.toString() == req["curriculumsid"]) &&
            (it.weekday == null || it.weekday == weekday)
    }
    return page(list, req) {
        item(it.id, it.avg[learner.id.toString()] ?: 0.0, it.category, it.title, it.created_at, contentUrl("item/${it.id}"))
    }
}

private fun LmsServer.item(id: Int, avg: Double, category: Int, title: String, createdAt: String, path: String) = mapOf(
    "id" to id, "avg" to avg, "category" to (data.categories.firstOrNull { it.id == category }?.title ?: ""),
    "enddate" to "", "thumbnail" to imageUrl("item$id"), "title" to title, "lesson" to "", "created_at" to createdAt,
    "path" to path, "type" to "item")
