/*
 * Holds app-wide request codes, intent extra keys and preference names, plus mutable shared state
 * (session, UI language, API root, selected child, school info, a Gson parser), all reached
 * through one companion instance.
 */
package com.obratix.lms.app.Helper

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.obratix.lms.app.child.ChildModel

class Common {

     val CHANGE_LANG_CODE = 111

     val CODE_EXTRA_CONFIRM = "CODE_EXTRA_CONFIRM_CHANGE_PASSWORD"
     val CODE_EXTRA_CHILD_GRAPH: String = "CODE_EXTRA_CHILD_GRAPH"
     val RESULT_LOAD_IMAGE_GALLERY: Int = 121
     val RESULT_LOAD_IMAGE_CAMERA: Int = 122
     val CODE_PASSWORD_MODE: String = "PASSWORD_MODE"
     val CODE_EXTRA_VIEWR: String = "CODE_EXTRA_VIEWR"
     val CODE_EXTRA_M_URL: String = "CODE_EXTRA_VIEWR_MURL"
     val CODE_EXTRA_VIEWR_CARD_ID: String = "CODE_EXTRA_VIEWR_CARD_ID"

     val PREF_NAME = "ObratixLms"
     var PRIVATE_MODE = Context.MODE_PRIVATE
     var session: SessionManager? = null
     var langUI = "en"
     var apiDomainRoot = ""
     var sharedPref: SharedPreferences? = null
     var selectedChild: Int = 0
     var selectedChildInfo: ChildModel? = null
     /**
      * Starts as a default School rather than null, though the nullable type still allows null to
      * be assigned later.
      */
     var schoolInfo: School? =  School()

     var parserJson = Gson()

     companion object {
          // Created once, when the companion is first accessed, so every caller reads and writes
          // the same mutable fields.
          val instance: Common = Common()
     }
}
