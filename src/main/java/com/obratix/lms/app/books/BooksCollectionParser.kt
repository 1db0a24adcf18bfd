/*
 * Holds the list of BooksModel that a books response's data field is parsed into.
 */
package com.obratix.lms.app.books

import java.util.ArrayList

class BooksCollectionParser {
    var data = ArrayList<BooksModel>()
}
