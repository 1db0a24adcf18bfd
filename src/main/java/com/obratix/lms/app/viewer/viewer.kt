/*
 * Reads the item passed under common.CODE_EXTRA_VIEWR and loads its URL in the WebView. When the
 * item is neither model, or its URL is null or empty, it hides the WebView and shows message_txt
 * instead.
 */
package com.obratix.lms.app.viewer

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Lessons.LessonModel
import com.obratix.lms.app.R
import com.obratix.lms.app.books.BooksModel
import com.obratix.lms.app.splash.common

// Shows the page of a lesson, homework, quiz (LessonModel.path) or book (BooksModel.book_url).
class viewer : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viewer)
        val item = intent.getSerializableExtra(common.CODE_EXTRA_VIEWR)
        val path = when (item) {
            is LessonModel -> item.path
            is BooksModel -> item.book_url
            else -> null
        }
        val webView = findViewById<WebView>(R.id.webView)
        if (path.isNullOrEmpty()) {
            webView.visibility = View.GONE
            findViewById<TextView>(R.id.message_txt).visibility = View.VISIBLE
        } else {
            webView.settings.javaScriptEnabled = true
            // A plain WebViewClient keeps links that are followed inside this WebView rather than
            // handing them to another app.
            webView.webViewClient = WebViewClient()
            webView.loadUrl(path)
        }
        findViewById<View>(R.id.back).setOnClickListener { onBackPressed() }
    }
}
