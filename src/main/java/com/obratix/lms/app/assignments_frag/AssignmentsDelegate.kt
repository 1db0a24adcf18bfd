/*
 * Callbacks for a fetch outcome: success model, failure message, or empty.
 */
package com.obratix.lms.app.assignments_frag

interface AssignmentsDelegate {
    fun didGetScheduleSuccess(response: AssignmentsModel)
    fun didGetScheduleFail(msg:String)
    fun didEmpty()
}
