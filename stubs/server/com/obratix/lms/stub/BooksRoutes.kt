// Stand-in for the school LMS web server: the books endpoints, and the categories and curriculums of the filter sheet.
package com.obratix.lms.stub

fun LmsServer.booksRoutes() {
    // the school's books, of a category and/or a curriculum, paged by from/to
    route("books") { req ->
        learner(req) ?: return@route denied(req)
        val category = req["category_id"]?.toIntOrNull()
        val curriculum = req["curriculumsid"]?.toIntOrNull()
        val books = data.books.filter { (category == null || it.category == category) && (curriculum == null || it.curriculum == curriculum) }
        page(books.sortedBy { it.id }, req) { book ->
            mapOf("id" to book.id, "title" to book.title, "category" to (data.categories.firstOrNull { it.id == book.category }?.title ?: ""),
                "thumbnail" to imageUrl("book_${book.id}"), "book_url" to if (book.has_file) contentUrl("book/${book.id}") else "",
                "type" to "item")
        }
    }
    route("categories") { req ->
        learner(req) ?: return@route denied(req)
        if (data.categories.isEmpty()) noMore(req.say("No categories", "لا توجد مواد"))
        else ok(data.categories.map { mapOf("id" to it.id, "title" to it.title, "thumb" to imageUrl("category_${it.id}"), "type" to "item") })
    }
    // the curriculums of a category, all of them without category_id
    route("curriculums") { req ->
        learner(req) ?: return@route denied(req)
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

