// Stand-in for the school LMS web server: the shell endpoints (notifications, a parent's children and their progress).
package com.obratix.lms.stub

fun LmsServer.shellRoutes() {
    // the user's notifications, newest first; lms is the linked item {"id": "<id>"} or [] when there is none
    route("notifications/list") { req ->
        val user = req.user ?: return@route denied(req)
        page(data.notifications.filter { it.user == user.id }.sortedByDescending { it.date }, req) { n ->
            mapOf("id" to n.id, "message" to n.message, "avatar" to avatarOf(user(n.from)!!), "date" to n.date, "target" to n.target,
                "lms" to (n.item?.let { mapOf("id" to it.toString()) } ?: emptyList<Any>()), "type" to "item")
        }
    }
    route("childs") { req ->
        val user = req.user ?: return@route denied(req)
        val children = user.children.orEmpty().mapNotNull { user(it) }
        if (children.isEmpty()) noMore(req.say("No children", "لا يوجد أبناء"))
        else ok(children.map {
            mapOf("id" to it.id, "fullname" to it.fullname, "email" to it.email, "classR" to it.className,
                "level" to it.level, "avatar" to avatarOf(it), "type" to "item")
        })
    }
    // per subject / per curriculum: progress = % of the child's items started (avg > 0), result = their average score
    route("progress/parent") { req ->
        progress(req) { items -> items.groupBy { it.category }.map { (id, list) -> Triple(id, data.categories.first { it.id == id }.title, list) } }
    }
    route("progress/details") { req ->
        progress(req) { items -> items.groupBy { it.curriculum }.map { (id, list) -> Triple(id, data.curriculums.first { it.id == id }.title, list) } }
    }
}


/** The chart rows of the parent's child [Req] names ("childid"), its items grouped by [groups] into (id, title, items). */
private fun LmsServer.progress(req: Req, groups: (List<Item>) -> List<Triple<Int, String, List<Item>>>): Any {
    val user = req.user ?: return denied(req)
    val child = req["childid"]?.toIntOrNull()
    if (child == null || child !in user.children.orEmpty()) return error(req.say("This is not your child", "هذا ليس من أبنائك"))
    val rows = groups(data.items.filter { it.avg.containsKey(child.toString()) }).map { (id, title, items) ->
        val scores = items.map { it.avg.getValue(child.toString()) }
        val started = scores.filter { it > 0 }
        mapOf("id" to id, "title" to title, "progress" to Math.round(100.0 * started.size / scores.size).toDouble(),
            "result" to (if (started.isEmpty()) 0.0 else Math.round(started.average() * 10) / 10.0))
    }
    return if (rows.isEmpty()) noMore() else ok(rows)
}
