/*
 * Tracks a paged range and loading flags; with the defaults, update() moves 0..5 to 6..56.
 */
package com.obratix.lms.app.Helper

class Pigination(var from: Int = 0, var to: Int = 5, var step: Int = 50, var isLoading:Boolean = false, var isMore: Boolean = false, var isLoadingMore: Boolean = false) {
    fun update() {
        from = to + 1
        to = to + 1 + step
    }
    fun loadNew() {
        from = 0
        to =  to + 1 + step
    }
}
