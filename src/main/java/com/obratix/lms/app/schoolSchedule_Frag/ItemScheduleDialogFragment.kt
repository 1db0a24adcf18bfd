package com.obratix.lms.app.schoolSchedule_Frag

const val ARG_ITEM_COUNT = "item_count"

const val DATALIST = "data"

const val CATEGORY = "nameCategory"
const val ACTION = "action"
