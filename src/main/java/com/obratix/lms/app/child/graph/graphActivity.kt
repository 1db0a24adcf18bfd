/*
 * Shows a child's progress as two grouped bar charts. onCreate reads the selected child from the
 * intent extras and shows a connecting message. It then creates a GraphPresenter with this
 * activity as delegate and starts both requests. The summary response fills chart1 and the detail
 * response fills chart2, each through refreshBar. Every delegate callback hides the loading
 * message, whichever request answers first. Failures are not shown to the user.
 */
package com.obratix.lms.app.child.graph

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.R
import com.obratix.lms.app.child.ChildModel
import com.obratix.lms.app.login.BaseFunctions
import com.obratix.lms.app.splash.common

/**
 * The SeekBar and chart-selection listener methods are implemented with empty bodies, so they have
 * no effect.
 */
class graphActivity : BaseActivity(), BaseFunctions, GraphDelegate, SeekBar.OnSeekBarChangeListener,
    OnChartValueSelectedListener {


    var barChart: BarChart? = null
    private var mPresenter: GraphPresenter? = null
    private var selectedChild: ChildModel? = null
    var set1: BarDataSet? = null
    /**
     * Success handlers append to these lists with addAll. A second successful response would add
     * to the earlier entries rather than replace them.
     */
    private var mListDataGraph = ArrayList<ChartModel>()
    private var mListDataGraphDetail = ArrayList<ChartModel>()
    private var mListData = ArrayList<ChildModel>()



    val valuesXBAR = ArrayList<BarEntry>()
    val dataSets = ArrayList<IBarDataSet>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_graph)
        val extras = intent.extras
        if (extras != null) {
            // If the extra is missing, casting null to the non-null ChildModel throws.
            selectedChild =
                extras.getSerializable(common.CODE_EXTRA_CHILD_GRAPH) as ChildModel
            showMessage(this, R.string.Connecting, true)
            mPresenter = GraphPresenter(mContext!!)
            // The delegate is assigned before initResository starts the requests, so the
            // presenter's !! dereferences find it set.
            mPresenter!!.delegate = this
            initResository()
            initUi()
        }
        // This lookup runs even without extras. In that case no request is made and the charts
        // stay empty.
        barChart = findViewById<View>(R.id.chart1) as BarChart

        val backButton = findViewById<Button>(R.id.close)

        backButton.setOnClickListener { onBackPressed() }


    }

    override fun initListiner() {

    }

    fun initResository() {
        // Both requests are started back to back. Each one completes independently into its own
        // list and chart.
        mPresenter!!.GraphTap(selectedChild!!)
        mPresenter!!.GraphDetailsTap(selectedChild!!)

    }

    override fun initUi() {
        setupAppBar()

    }


    /**
     * Draws list as two bar series per item, progress ("Complete") and result ("Result"), grouped
     * side by side. The x values 1f and 2f are placeholders that groupBars overwrites. The bar
     * width must be set before getGroupWidth and groupBars, because both use it. Group width = 2 ×
     * (0.15 + 0.02) + 0.3 = 0.64, so 3 items give an x-axis maximum of 1.92. An empty list gives a
     * maximum of 0.
     */
    fun refreshBar(barChart: BarChart, list: ArrayList<ChartModel>) {

        val valuesComplete = ArrayList<BarEntry>();
        val valuesResult = ArrayList<BarEntry>();

        val groupSpace = 0.3f
        val barSpace = 0.02f
        val groupCount = list.size

        val xValues = ArrayList<String>();
        val series = ArrayList<String>();

        series.add("Complete");
        series.add("Result");


        for (i in 0 until list.size) {

            valuesComplete.add(BarEntry(1f, list[i].progress.toFloat()))
            valuesResult.add(BarEntry(2f, list[i].result.toFloat()))
            // Titles are indexed in list order, and IndexAxisValueFormatter maps each axis
            // position back to one of them.
            xValues.add(list[i].title)
        }
        var set1 = BarDataSet(
            valuesComplete, series[0]
        )
        set1.color = resources.getColor(R.color.appColor);
        var set2 = BarDataSet(valuesResult, series[1])
        set2.color = resources.getColor(R.color.appOrange);
        var data = BarData(set1, set2)

        barChart.data = data;

        var xAxis = barChart.xAxis
        xAxis.valueFormatter = IndexAxisValueFormatter(xValues);
        // Anchors the value axis at zero so bar heights are comparable.
        barChart.axisLeft.axisMinimum = 0f
        xAxis.position = XAxis.XAxisPosition.BOTTOM;
        xAxis.granularity = 1f;
        // Centers each title under its group of two bars rather than at the group's left edge.
        xAxis.setCenterAxisLabels(true);
        xAxis.isGranularityEnabled = true;
        xAxis.labelCount = 7;
        // Value labels are drawn on bars only while fewer than 60 entries are visible.
        barChart.setMaxVisibleValueCount(60);
        data.setBarWidth(0.15f);
        barChart.xAxis.axisMinimum = 0f;
        barChart.xAxis.axisMaximum = 0 + barChart.barData.getGroupWidth(groupSpace, barSpace) * groupCount;
        // Starting at 0f matches axisMinimum, so the groups fill exactly the range from 0 to
        // axisMaximum.
        barChart.groupBars(0f, groupSpace, barSpace);
        val legend = barChart.legend
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.orientation = Legend.LegendOrientation.VERTICAL
        legend.yEntrySpace = 0f
        legend.yOffset = 0f
        legend.xOffset = 10f
        legend.yEntrySpace = 0f
        legend.textSize = 8f


        // Places the vertical legend inside the chart's top-right corner instead of reserving
        // space outside it.
        legend.setDrawInside(true)

        // Recomputes chart bounds from the new data before invalidate triggers the redraw.
        barChart.notifyDataSetChanged()
        barChart.invalidate();
    }

    private fun setupAppBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Clears the default title so only the custom toolbar_title TextView shows text.
        toolbar.title = ""

        val titleTv = toolbar.findViewById<TextView>(R.id.toolbar_title)
        val icsImg = toolbar.findViewById<ImageView>(R.id.toolbar_ics)
        titleTv.text = "GRAPH"
        icsImg.setImageResource(R.drawable.ic_graph)
    }


    override fun didGetGraphSuccess(response: GraphCollectionParser) {
        hideMessage()

        mListDataGraph.addAll(response.data)
        // Looks chart1 up again instead of using the barChart field.
        refreshBar(findViewById<View>(R.id.chart1) as BarChart, mListDataGraph);
    }

    /**
     * Only dismisses the loading message. The failure text in msg is not displayed.
     */
    override fun didGetGraphFail(msg: String) {
        hideMessage()

    }

    override fun didEmpty() {
        hideMessage()

    }

    override fun didGetGraphDetailSuccess(response: GraphCollectionParser) {
        hideMessage()
        hideMessage()

        // Detail data is accumulated separately and drawn into the second chart, chart2.
        mListDataGraphDetail.addAll(response.data)
        refreshBar(findViewById<View>(R.id.chart2) as BarChart, mListDataGraphDetail);
    }

    override fun didGetGraphDetailFail(msg: String) {
        hideMessage()

    }

    /**
     * Empty, so selecting a bar triggers nothing.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {

    }

    override fun onNothingSelected() {


    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }


}
