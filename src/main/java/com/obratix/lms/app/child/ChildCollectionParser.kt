/*
 * Holds the ChildModel list parsed from the children API response.
 */
package com.obratix.lms.app.child

class ChildCollectionParser {

    var data = ArrayList<ChildModel>()
}
