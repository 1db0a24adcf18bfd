package com.obratix.lms.app.schoolSchedule_Frag

interface SchoolScheduleDelegate {

    fun didGetScheduleSuccess(response: SchoolScheduleModel)

    /**
     * This function is triggered when getting the School Schedule fails.
     *
     * @param msg holds the error message of the failure.
     */
    fun didGetScheduleFail(msg: String)

    fun didEmpty()
}
