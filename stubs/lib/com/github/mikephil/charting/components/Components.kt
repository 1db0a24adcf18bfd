// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central): keeps the data and
// settings it is given; it draws nothing. Only the members this app calls.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

open class AxisBase {
    var axisMinimum = 0f
    var axisMaximum = 0f
    var granularity = 1f
    var isGranularityEnabled = false
    var labelCount = 6
    var valueFormatter: IndexAxisValueFormatter? = null
    var isCenterAxisLabelsEnabled = false

    fun setCenterAxisLabels(enabled: Boolean) {
        isCenterAxisLabelsEnabled = enabled
    }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position = XAxisPosition.TOP
}

class YAxis : AxisBase()

class Legend {
    enum class LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    enum class LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    enum class LegendOrientation { HORIZONTAL, VERTICAL }

    var horizontalAlignment = LegendHorizontalAlignment.LEFT
    var verticalAlignment = LegendVerticalAlignment.BOTTOM
    var orientation = LegendOrientation.HORIZONTAL
    var xOffset = 5f
    var yOffset = 3f
    var yEntrySpace = 0f
    var textSize = 10f
    var isDrawInsideEnabled = false

    fun setDrawInside(inside: Boolean) {
        isDrawInsideEnabled = inside
    }
}
