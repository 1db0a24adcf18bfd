// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central): keeps the data and
// settings it is given; it draws nothing. Only the members this app calls.
package com.github.mikephil.charting.charts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData

class BarChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var data: BarData? = null
    val barData: BarData get() = data!!
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val legend = Legend()
    var maxVisibleCount = 100

    fun setMaxVisibleValueCount(count: Int) {
        maxVisibleCount = count
    }

    /** Places the entries of each x index side by side, one group after the other, from [fromX]. */
    fun groupBars(fromX: Float, groupSpace: Float, barSpace: Float) {
        val sets = barData.dataSets
        val groupWidth = barData.getGroupWidth(groupSpace, barSpace)
        for (index in 0 until (sets.maxOfOrNull { it.entries.size } ?: 0)) {
            val groupStart = fromX + index * groupWidth + groupSpace / 2f
            sets.forEachIndexed { setIndex, set ->
                set.entries.getOrNull(index)?.x =
                    groupStart + setIndex * (barData.barWidthValue + barSpace) + barSpace / 2f + barData.barWidthValue / 2f
            }
        }
    }

    fun notifyDataSetChanged() {
        requestLayout()
    }
}
