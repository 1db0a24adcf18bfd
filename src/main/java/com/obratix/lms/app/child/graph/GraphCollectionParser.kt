/*
 * Carries a mutable, initially empty ChartModel list that GraphDelegate callbacks receive.
 */
package com.obratix.lms.app.child.graph

import java.util.ArrayList

class GraphCollectionParser {

    var data = ArrayList<ChartModel>()
}
