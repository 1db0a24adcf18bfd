/*
 * A two-way result callback: SUCCESS receives the raw response text and ERROR a message.
 */
package com.obratix.lms.app.ServerManager

interface CallBack {
    fun SUCCESS(result: String)
    fun ERROR(msg: String)
}
