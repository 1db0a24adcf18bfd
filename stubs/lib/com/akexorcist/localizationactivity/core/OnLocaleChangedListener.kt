// Stand-in for the LocalizationActivity library (com.akexorcist.localizationactivity, not served by Maven Central).
package com.akexorcist.localizationactivity.core

interface OnLocaleChangedListener {
    fun onBeforeLocaleChanged()
    fun onAfterLocaleChanged()
}
