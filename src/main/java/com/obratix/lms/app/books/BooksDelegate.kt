/*
 * Results of BooksPresenter.getBooks: a parsed page, a failure message, no more pages, or empty.
 */
package com.obratix.lms.app.books

interface BooksDelegate {
    fun didGetBooksSuccess(response: BooksCollectionParser)
    fun didGetBooksFail(msg: String)
    fun didMore()
    fun didEmpty()
}
