@file:JvmName("ChildBottomSheetFrgKt")

package com.obratix.lms.app.child

const val ARG_ITEM_COUNT = "item_count"
