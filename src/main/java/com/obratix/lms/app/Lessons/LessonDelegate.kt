/*
 * Callbacks through which the presenter reports lesson results, failures and exhausted pages.
 */
package com.obratix.lms.app.Lessons

interface LessonDelegate {
    fun didGetLessonSuccess(response: LessonCollectionParser)
    fun didGetLessonFail(msg: String)
    fun didEmpty()
    fun didMore()

}
