// Stand-in for the Sharp SVG library (com.pixplicity.sharp, not served by Maven Central): hands the SVG on to
// AndroidSVG (served) and shows the picture in the view on the main thread. Only the members this app calls.
package com.pixplicity.sharp

import android.graphics.drawable.PictureDrawable
import android.view.View
import android.widget.ImageView
import com.caverock.androidsvg.SVG
import java.io.InputStream

class Sharp private constructor(private val svg: SVG) {

    fun into(view: View) {
        val drawable = PictureDrawable(svg.renderToPicture())
        view.post {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            if (view is ImageView) view.setImageDrawable(drawable) else view.background = drawable
        }
    }

    companion object {
        @JvmStatic
        fun loadInputStream(inputStream: InputStream): Sharp = Sharp(SVG.getFromInputStream(inputStream))
    }
}
