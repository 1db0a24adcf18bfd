/*
 * One lesson entry from the lesson list response, implementing Serializable so it can be stored or
 * passed as a serialized object.
 */
package com.obratix.lms.app.Lessons

import java.io.Serializable

class LessonModel(
        var id: Int = -2,
        var avg: Double = 0.0,
        var category: String = "",
        var enddate: String = "",
        var thumbnail: String = "",
        var title: String = "",
        var lesson: String = "",
        var created_at: String = "",
        var path: String = "",
        var type: String = "item"
) : Serializable
