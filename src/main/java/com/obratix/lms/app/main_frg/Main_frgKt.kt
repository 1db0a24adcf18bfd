package com.obratix.lms.app.main_frg

const val ARG_PARAM1 = "param1"
const val ARG_PARAM2 = "param2"
