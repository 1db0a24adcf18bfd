// Stand-in for the school LMS web server: the home endpoints.
package com.obratix.lms.stub

fun LmsServer.homeRoutes() {
}
