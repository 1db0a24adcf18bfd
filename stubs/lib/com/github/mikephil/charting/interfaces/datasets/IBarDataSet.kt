// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central): keeps the data and
// settings it is given; it draws nothing. Only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.BarEntry

interface IBarDataSet {
    val entries: List<BarEntry>
    val label: String
}
