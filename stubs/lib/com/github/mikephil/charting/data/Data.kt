// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central): keeps the data and
// settings it is given; it draws nothing. Only the members this app calls.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

open class Entry(var x: Float, var y: Float)

class BarEntry(x: Float, y: Float) : Entry(x, y)

class BarDataSet(override val entries: List<BarEntry>, override val label: String) : IBarDataSet {
    var color = 0
}

class BarData(vararg sets: IBarDataSet) {
    val dataSets: List<IBarDataSet> = sets.toList()
    var barWidthValue = 0.85f

    fun setBarWidth(width: Float) {
        barWidthValue = width
    }

    fun getGroupWidth(groupSpace: Float, barSpace: Float): Float = dataSets.size * (barWidthValue + barSpace) + groupSpace
}
