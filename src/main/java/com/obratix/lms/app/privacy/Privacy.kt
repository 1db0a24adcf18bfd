/*
 * Shows the activity_privacy layout in a BaseActivity, with no logic of its own.
 */
package com.obratix.lms.app.privacy

import android.os.Bundle
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.R

class Privacy : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
    }
}
