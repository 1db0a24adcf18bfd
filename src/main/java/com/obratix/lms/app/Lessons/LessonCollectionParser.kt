/*
 * Holds the lesson list deserialized from a lesson JSON response.
 */
package com.obratix.lms.app.Lessons

import java.util.ArrayList

class LessonCollectionParser {
    var data = ArrayList<LessonModel>()
}
