/*
 * Gathers Android helpers that are reached through one shared Utilites instance: bitmap shaping
 * for avatars and Picasso loads, status bar and thumbnail sizing, and dp/pixel conversion.
 * fetchSvg downloads an SVG with a lazily built OkHttpClient held in the instance, then renders it
 * into an ImageView through Sharp. Because that client and its disk cache live in the instance,
 * calls through the companion instance share one cache. getThumbSize relies on pixelTodp to turn a
 * decoded drawable's pixel size into dp.
 */
package com.obratix.lms.app.Helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.media.ThumbnailUtils
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.widget.ImageView

import com.obratix.lms.app.R
import com.pixplicity.sharp.Sharp
import com.squareup.picasso.Transformation

import java.io.IOException

import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class Utilites {
    /**
     * Stays null until the first fetchSvg call builds it, and is reused by every later call on the
     * same instance.
     */
    private var httpClient: OkHttpClient? = null


    fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Crops to a centred square whose side is min(width, height), so 300x200 gives 200x200, then
     * masks that square to a circle.
     */
    fun getCircleBitmap(bm: Bitmap): Bitmap {
        val size = Math.min(bm.width, bm.height)
        val output: Bitmap = ThumbnailUtils.extractThumbnail(bm, size, size);
        val bitmap = Bitmap.createBitmap(
            output.getWidth(), output.getHeight(), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val mPaint = Paint()
        val rect = Rect(0, 0, output.getWidth(), output.getHeight())
        val rectF = RectF(rect)

        mPaint.setAntiAlias(true)
        mPaint.setDither(true)
        mPaint.setFilterBitmap(true)

        // Clears the canvas to transparent, so the corners outside the oval stay transparent in
        // the result.
        canvas.drawARGB(0, 0, 0, 0)
        mPaint.setColor(Color.RED)
        // Only the oval's coverage matters; its colour is replaced by the bitmap drawn next.
        canvas.drawOval(rectF, mPaint)
        mPaint.setColor(Color.BLUE)
        mPaint.style = Paint.Style.STROKE //<-- setStyle to STROKE
        mPaint.strokeWidth = 4f
        // SRC_IN keeps the source pixels only where the oval was already drawn.
        mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(output, rect, rect, mPaint)

        return bitmap
    }

    fun getStatusBarHeight(context: Context): Int {
        var result: Int = 0;
        // getIdentifier returns 0 when the platform has no such dimen, and in that case the method
        // returns 0.
        val resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Returns, in dp, the height that the cell_lesson drawable would have if it were scaled to the
     * full screen width.
     */
    fun getThumbSize(context: Context, rownum: Int): Float {
        val density = context.getResources().getDisplayMetrics().density
        val displayMetrics = context.getResources().getDisplayMetrics()
        val deviceHeightInDp = displayMetrics.heightPixels / displayMetrics.density
        val deviceWidthInDp = displayMetrics.widthPixels / displayMetrics.density
        val opts: BitmapFactory.Options = BitmapFactory.Options()
        // Decodes at the default density (160 dpi), so the bitmap's pixel size does not depend on
        // the device's density bucket.
        opts.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT
        val imageHeightInDp: Float
        val imageWidthInDp: Float
        var newHeight = 0f;
        val bitmap: Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cell_lesson, opts)
        imageWidthInDp = pixelTodp(context, bitmap.getWidth().toFloat())
        imageHeightInDp = pixelTodp(context, bitmap.getHeight().toFloat())
        when (imageWidthInDp.compareTo(imageHeightInDp)) {
            1 -> {
            }
            0 -> {
            }
            -1 -> {
            }
        }
        Log.d("image screen ", deviceWidthInDp.toString())
        Log.d("image size ", imageHeightInDp.toString())
        // For example, a 360 dp wide screen and a 320x180 dp image give a ratio of 1.78 and a
        // height of 202.5 dp.
        val ratio = imageWidthInDp / imageHeightInDp
        // height that keeps the cell image's aspect ratio at full screen width
        newHeight = deviceWidthInDp / ratio
        Log.d("image new ", newHeight.toString())


        return newHeight

    }

    inner class CircleTransform : Transformation {
        override fun transform(source: Bitmap): Bitmap {
            val size = Math.min(source.width, source.height)
            val x = (source.width - size) / 2
            val y = (source.height - size) / 2
            // For a 400x300 source, x = 50 and y = 0, which gives a centred 300x300 square.
            val squaredBitmap = Bitmap.createBitmap(source, x, y, size, size)
            // createBitmap can return the source itself when the crop covers all of it, and that
            // bitmap must not be recycled here.
            if (squaredBitmap != source) {
                source.recycle()
            }
            val bitmap = Bitmap.createBitmap(size, size, source.config)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            // The clamped shader paints the square's pixels, and drawing a circle with it leaves
            // everything outside the circle transparent.
            val shader = BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            paint.shader = shader
            paint.isAntiAlias = true
            val r = size / 2f
            canvas.drawCircle(r, r, r, paint)
            squaredBitmap.recycle()
            return bitmap
        }

        override fun key(): String {
            // Picasso uses this key to cache results, and it is the same for every
            // CircleTransform.
            return "circle"
        }
    }

    inner class BackgroundColorTransform(internal var mFillColor: Int) : Transformation {

        override fun transform(source: Bitmap): Bitmap {
            val result = Bitmap.createBitmap(source.width, source.height, source.config)
            val canvas = Canvas(result)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // The fill goes down first, so any transparent pixels in the source show this colour.
            canvas.drawColor(mFillColor)
            canvas.drawBitmap(source, 0f, 0f, paint)
            source.recycle()
            return result
        }

        override fun key(): String {
            // The key includes the colour, so results with different fills are cached apart.
            return "BackgroundColorTransform:" + mFillColor
        }
    }

    companion object {
        /**
         * Sharing one instance also shares fetchSvg's client and its disk cache.
         */
        val instance = Utilites()
    }


    fun dpTopixel(c: Context, dp: Float): Float {
        // With a density of 2.0, 48 dp gives 96 px.
        return dp * c.resources.displayMetrics.density;

    }

    fun pixelTodp(c: Context, pixel: Float): Float {
        return pixel / c.resources.displayMetrics.density;

    }

    fun fetchSvg(context: Context, url: String, target: ImageView) {

        if (httpClient == null) {
            // The disk cache lives in the app's cache directory, with its size limit given in
            // bytes.
            httpClient = OkHttpClient.Builder().cache(
                Cache(
                    context.getCacheDir(), 5191680L
                )
            ).build()
        }
        val request = Request.Builder().url(url).build()

        // NOTE: This is reusing the previous OkHttpClient instance to load the SVG.
        // This is the piece that reuses the cache.
        httpClient!!.newCall(request).enqueue(object : Callback {
            // OkHttp calls this off the main thread, so the drawable is set through target.post.
            override fun onFailure(call: Call, e: IOException) {
                // Context.getDrawable(int) exists only from API 21, so below that a failure leaves
                // the view unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    target.post {
                        target.setImageDrawable(
                            context.getDrawable(
                                R.drawable.no_picture
                            )
                        )
                    }
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // use closes the response when the block ends, even if parsing throws.
                response.use {
                    val inputStream = response.body!!.byteStream()
                    Sharp.loadInputStream(inputStream).into(target)
                    inputStream.close()
                }
            }
        })

    }

}
