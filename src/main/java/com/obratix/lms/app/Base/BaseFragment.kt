package com.obratix.lms.app.Base

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
