// Stand-in for the school LMS web server: the books endpoints.
package com.obratix.lms.stub

fun LmsServer.booksRoutes() {
}
