/*
 * The request methods that serverManager.callApi takes as its second argument.
 */
package com.obratix.lms.app.ServerManager

enum class HttpMethod {
    GET, POST
}
