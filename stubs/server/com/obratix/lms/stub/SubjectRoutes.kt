// Stand-in for the school LMS web server: the subject endpoints.
package com.obratix.lms.stub

fun LmsServer.subjectRoutes() {
}
