/*
 * Defines a mutable record tying a category to a book's title and thumbnail.
 */
package com.obratix.lms.app.category

class SubCategoryModel(var curriculumsid: Int = -2,
                       var category: Int,
                       var title: String,
                       var book_id: Int,
                       var title_book: String,
                       var thumb_book: String,
                       var type: String = "item", var mainIndex: Int = -1)
