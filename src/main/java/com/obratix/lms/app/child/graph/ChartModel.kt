/*
 * Mutable chart entry holding a title with progress and result values; id defaults to -2.
 */
package com.obratix.lms.app.child.graph

class ChartModel(
    var id:Int =-2,
    var title:String,
    var progress:Double,
    var result:Double
)
