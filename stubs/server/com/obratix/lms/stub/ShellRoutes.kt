// Stand-in for the school LMS web server: the shell endpoints.
package com.obratix.lms.stub

fun LmsServer.shellRoutes() {
}
