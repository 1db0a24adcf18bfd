package com.obratix.lms.app.books

import java.io.Serializable

// type picks the row kind in the list: "item", "loader" or "empty"
class BooksModel(
        var id: Int = -2,
        var title: String = "",
        var category: String = "",
        var thumbnail: String = "",
        var book_url: String = "",
        var type: String = "item"
) : Serializable
