// Stand-in for the school LMS web server: the chat endpoints.
package com.obratix.lms.stub

fun LmsServer.chatRoutes() {
}
