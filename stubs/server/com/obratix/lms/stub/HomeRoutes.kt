// Stand-in for the school LMS web server: the home endpoints (the day's schedule, assignments, virtual classes, presences).
package com.obratix.lms.stub

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

// "day" (yyyy-MM-dd) = its weekday's timetable; items/classes with a weekday show on it, undated ones every day; a class is live only when day is today and now is within its times
fun LmsServer.homeRoutes() {
    route("home/schedule") { req ->
        val learner = learner(req) ?: return@route denied(req)
        val day = dayOf(req) ?: return@route homeNoDay(req)
        val subjects = subjectsOf(day).map { category ->
            val teacher = user(category.teacher)
            fun itemsOf(kind: String) = itemsFor(day, category.id, kind).map {
                mapOf("avg" to (it.avg[learner.id.toString()] ?: 0.0), "category" to it.category, "count_media" to it.count_media,
                    "id" to it.id, "level" to it.level, "path" to contentUrl("item/${it.id}"), "thumbnail" to imageUrl("item${it.id}"),
                    "title" to it.title)
            }
            mapOf("avatar" to avatarOf(user(category.teacher)!!), "category" to category.id, "color_subject" to category.color,
                "cover_subject" to imageUrl("cover${category.id}"), "fullname" to (teacher?.fullname ?: ""), "id" to category.id,
                "name_category" to category.title, "path_book" to (data.books.firstOrNull { it.category == category.id && it.has_file }
                    ?.let { contentUrl("book/${it.id}") } ?: ""),
                "teacher_id" to category.teacher, "lessons" to itemsOf("lesson"), "homeworks" to itemsOf("homework"),
                "quiz" to itemsOf("quiz"), "vc" to classesFor(day, category.id).map { vcOf(it, day) })
        }
        if (subjects.isEmpty()) noMore(req.say("No classes on this day", "لا توجد حصص في هذا اليوم")) else ok(subjects)
    }
    route("home/schedule-assignment") { req ->
        learner(req) ?: return@route denied(req)
        val day = dayOf(req) ?: return@route homeNoDay(req)
        val subjects = subjectsOf(day).map { category ->
            mapOf("avatar" to avatarOf(user(category.teacher)!!), "category" to category.id,
                "fullname" to (user(category.teacher)?.fullname ?: ""), "id" to category.id, "name_category" to category.title,
                "teacher_id" to category.teacher,
                "lessons_without_date_count" to itemsFor(day, category.id, "lesson").size,
                "homeworks_without_date_count" to itemsFor(day, category.id, "homework").size,
                "quiz_without_date_count" to itemsFor(day, category.id, "quiz").size,
                "vc_without_date_count" to classesFor(day, category.id).size)
        }
        if (subjects.isEmpty()) noMore(req.say("No classes on this day", "لا توجد حصص في هذا اليوم")) else ok(subjects)
    }
    // the day's classes, of one subject when category_id is given ("" = all), in from..to windows
    route("virtual-class") { req ->
        learner(req) ?: return@route denied(req)
        val day = dayOf(req) ?: return@route homeNoDay(req)
        val list = classesFor(day, req["category_id"]?.toIntOrNull())
        if (list.isEmpty()) noMore(req.say("No virtual classes on this day", "لا توجد صفوف افتراضية في هذا اليوم"))
        else page(list, req) { vcOf(it, day) }
    }
    route("presences/set-vc") { req ->
        val user = req.user ?: return@route denied(req)
        val vc = data.virtual_classes.firstOrNull { it.id.toString() == req["vc_id"] }
        when {
            vc == null -> error(req.say("No such virtual class", "لا يوجد صف افتراضي كهذا"))
            !isLive(vc, LocalDate.now()) -> error(req.say("The session is not live now", "الجلسة ليست مباشرة الآن"))
            else -> {
                if ((user.id to vc.id) !in presences) presences.add(user.id to vc.id)
                ok(mapOf("vc_id" to vc.id, "joined_at" to LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))))
            }
        }
    }
}

private fun LmsServer.homeNoDay(req: Req) = error(req.say("Invalid day", "يوم غير صحيح"))

private fun dayOf(req: Req): LocalDate? = req["day"]?.let { runCatching { LocalDate.parse(it) }.getOrNull() }

/** The subjects of the day's timetable, in its order. */
private fun LmsServer.subjectsOf(day: LocalDate): List<Category> =
    (data.timetable[day.dayOfWeek.name] ?: emptyList()).mapNotNull { id -> data.categories.firstOrNull { it.id == id } }

/** The items of [kind] of the subject shown on [day]: those of its weekday first, then the undated ones. */
private fun LmsServer.itemsFor(day: LocalDate, category: Int, kind: String): List<Item> =
    data.items.filter { it.kind == kind && it.category == category && (it.weekday == null || it.weekday == day.dayOfWeek.name) }
        .sortedBy { it.weekday == null }

/** The virtual classes on [day], of one subject or (null) of all, by start time. */
private fun LmsServer.classesFor(day: LocalDate, category: Int?): List<VirtualClass> =
    data.virtual_classes.filter { (it.weekday == null || it.weekday == day.dayOfWeek.name) && (category == null || it.category == category) }
        .sortedBy { it.start_time }

private fun LmsServer.vcOf(vc: VirtualClass, day: LocalDate): Map<String, Any> {
    val category = data.categories.first { it.id == vc.category }
    return mapOf("id" to vc.id, "title" to vc.title, "fullname" to (user(category.teacher)?.fullname ?: ""),
        "date" to day.toString(), "start_time" to vc.start_time, "end_time" to vc.end_time, "category" to category.title,
        "is_live" to (if (isLive(vc, day)) 1 else 0), "created_at" to vc.created_at, "presenter_url" to contentUrl("vc/${vc.id}"),
        "type" to "item")
}
