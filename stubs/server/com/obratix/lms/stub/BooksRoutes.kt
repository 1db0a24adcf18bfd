// Stand-in for the school LMS web server: the books endpoints, and the categories and curriculums of the filter sheet.
package com.obratix.lms.stub

fun LmsServer.booksRoutes() {
    // the school's books, of a category and/or a curriculum, paged by from/to
    route("books") { req ->
        booksCheck(req) ?: run {
            val category = req["category_id"]?.toIntOrNull()
            val curriculum = req["curriculumsid"]?.toIntOrNull()
            val books = data.books.filter { (category == null || it.category == category) && (curriculum == null || it.curriculum == curriculum) }
            page(books.sortedBy { it.id }, req) { book ->
                mapOf("id" to book.id, "title" to book.title, "category" to (data.categories.firstOrNull { it.id == book.category }?.title ?: ""),
                    "thumbnail" to imageUrl("book_${book.id}"), "book_url" to if (book.has_file) contentUrl("book/${book.id}") else "",
                    "type" to "item")
            }
        }
    }
    route("categories") { req ->
        booksCheck(req) ?: if (data.categories.isEmpty()) noMore(req.say("No categories", "لا توجد مواد"))
        else ok(data.categories.map { mapOf("id" to it.id, "title" to it.title, "thumb" to imageUrl("category_${it.id}"), "type" to "item") })
    }
    // the curriculums of a category, all of them without category_id
    route("curriculums") { req ->
        booksCheck(req) ?: run {
            val category = req["category_id"]?.toIntOrNull()
            val curriculums = data.curriculums.filter { category == null || it.category == category }
            if (curriculums.isEmpty()) noMore(req.say("No curriculums found", "لا توجد مناهج"))
            else ok(curriculums.map { c ->
                val book = data.books.firstOrNull { it.curriculum == c.id }
                mapOf("curriculumsid" to c.id, "category" to c.category, "title" to c.title, "book_id" to (book?.id ?: 0),
                    "title_book" to (book?.title ?: ""), "thumb_book" to imageUrl(if (book != null) "book_${book.id}" else "curriculum_${c.id}"),
                    "type" to "item")
            })
        }
    }
}

/** The refusal for a request without a valid token, or whose childid is not one of the parent's children; null if fine. */
private fun LmsServer.booksCheck(req: Req): Any? {
    val user = req.user ?: return error(req.say("Please log in again", "يرجى تسجيل الدخول مرة أخرى"))
    val child = req["childid"] ?: return null
    return if (user.children?.contains(child.toIntOrNull()) == true) null
    else error(req.say("This child is not yours", "هذا الطفل ليس من أبنائك"))
}
