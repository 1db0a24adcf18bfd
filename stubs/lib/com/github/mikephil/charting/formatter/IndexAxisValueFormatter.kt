// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central): keeps the data and
// settings it is given; it draws nothing. Only the members this app calls.
package com.github.mikephil.charting.formatter

class IndexAxisValueFormatter(val values: Collection<String>)
