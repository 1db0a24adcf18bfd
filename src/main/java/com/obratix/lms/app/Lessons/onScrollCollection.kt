/*
 * Callback contract; implementers are notified when a scrolling collection reaches its bottom or
 * top.
 */
package com.obratix.lms.app.Lessons

interface onScrollCollection {
    fun didScrollToBottom()
    fun didScrollToTop()
}
