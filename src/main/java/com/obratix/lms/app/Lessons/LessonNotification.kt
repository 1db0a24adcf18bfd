/*
 * Shows a single lesson, quiz or homework item opened from a notification. onCreate reads the URL
 * and opener id from the intent extras, picks the screen title from the URL and asks
 * LessonPresenter for items dated today. The presenter answers through the LessonDelegate
 * callbacks. On success the card is filled from the first returned item, and tapping it opens the
 * viewer after a connectivity check. On failure the spinner is replaced by an animation and an
 * error alert.
 */
package com.obratix.lms.app.Lessons

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.jakewharton.threetenabp.AndroidThreeTen
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.Alert
import com.obratix.lms.app.Helper.AspectRatioImageView
import com.obratix.lms.app.Helper.InternetCheck
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.R
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.viewer.viewer
import com.squareup.picasso.Picasso

import java.util.ArrayList

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class LessonNotification : BaseActivity(), LessonDelegate {

    var mPresenter: LessonPresenter? = null
    private var mPigination: Pigination? = null
    private var mURL: String? = null
    private var mOpenBy: String? = null
    private var day: String? = null
    /**
     * Set in onCreate right after AndroidThreeTen.init, so it must not be read before then.
     */
    private lateinit var today: LocalDate
    /**
     * Produces a four-digit year, two-digit month and two-digit day joined by hyphens; this string
     * is what loadLessons sends as the day.
     */
    val formatted = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Responses are appended here, but only index 0 is ever shown or passed to the viewer.
     */
    var lessonsModel = ArrayList<LessonModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lesson_notification_activity)
        val b = intent.extras


        // The ThreeTen backport needs its time-zone data loaded before LocalDate.now() can run.
        AndroidThreeTen.init(this)
        today = LocalDate.now()

        // The content stays hidden behind the spinner until one of the delegate callbacks runs.
        val container = findViewById<LinearLayout>(R.id.container)
        container.visibility = View.GONE
        val pBar = findViewById<ProgressBar>(R.id.pBar3)
        pBar.visibility = View.VISIBLE

        if (b != null) {
            mURL = b.getString(common.CODE_EXTRA_M_URL)
            // The !! throws if the extras bundle lacks this key.
            mOpenBy = b.getString(common.CODE_EXTRA_VIEWR_CARD_ID)!!
            mPigination = Pigination()
            mPresenter = LessonPresenter(this)
            // Without this assignment the presenter's results would not reach this activity's
            // callbacks.
            mPresenter!!.delegate = this
            mPresenter!!.language = getCurrentLanguage().toString()
            day = today.format(formatted)

        }
        // The URL is matched exactly. Any other value, including null, falls through to the
        // homework title.
        if (mURL.equals("home/lessons?")) {
            val textView = findViewById<TextView>(R.id.titleNot)
            textView.text = resources.getString(R.string.lesson)
        } else if (mURL.equals("home/quizzes?")) {
            val textView = findViewById<TextView>(R.id.titleNot)
            textView.text = resources.getString(R.string.quizziz)

        } else {
            val textView = findViewById<TextView>(R.id.titleNot)
            textView.text = resources.getString(R.string.homework)
        }

        val backBtn = findViewById<ImageView>(R.id.back)
        backBtn.setOnClickListener {
            onBackPressed()
        }
        loadLessons()
    }

    private fun loadLessons() {
        // A fresh Pigination is made on every load. The "-2" and -2 arguments are passed to the
        // presenter as they are.
        mPigination = Pigination()
        mPresenter!!.getLessons(mPigination!!, "-2", mURL!!, mOpenBy!!, common.selectedChild, -2, day!!)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun didGetLessonSuccess(response: LessonCollectionParser) {
        val container = findViewById<LinearLayout>(R.id.container)
        container.visibility = View.VISIBLE
        val pBar = findViewById<ProgressBar>(R.id.pBar3)
        pBar.visibility = View.GONE
        // Appends rather than replaces, so a repeated success keeps showing the first item ever
        // received.
        lessonsModel.addAll(response.data)
        findViewById<ProgressBar>(R.id.circularProgressbar).progress = lessonsModel.get(0).avg.toInt()
        findViewById<ProgressBar>(R.id.circularProgressbar).secondaryProgress = 100
        findViewById<ProgressBar>(R.id.circularProgressbar).max = 100

        val name = findViewById<TextView>(R.id.titleName)
        name.text = lessonsModel.get(0).title

        val date = findViewById<TextView>(R.id.date)
        date.text = lessonsModel.get(0).created_at
        findViewById<TextView>(R.id.date).setTextColor(resources.getColor(R.color.colorPrimaryDark))

        val image = findViewById<AspectRatioImageView>(R.id.cover)


        // Picasso loads the image asynchronously and falls back to the placeholder drawable if
        // loading fails.
        Picasso.get()
                .load(lessonsModel.get(0).thumbnail)
                .error(R.drawable.placeholder)
                .into(image)


        // InternetCheck decides which branch runs. Only when connected is the first item sent to
        // the viewer as an extra, in a new task.
        findViewById<LinearLayout>(R.id.container).setOnClickListener {
            InternetCheck(object : InternetCheck.Consumer {
                override fun didConnected() {
                    val intent = Intent(this@LessonNotification, viewer::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra(common.CODE_EXTRA_VIEWR, lessonsModel[0])
                    this@LessonNotification.startActivity(intent)
                }

                override fun didNotConnected() {
                    Alert.instance.showMessageError(this@LessonNotification, getString(R.string.no_internet_msg))
                }

            })

        }
    }

    /**
     * Shows the fixed lesson_null string; msg itself is not displayed.
     */
    override fun didGetLessonFail(msg: String) {
        val container = findViewById<LinearLayout>(R.id.container)
        container.visibility = View.GONE
        val pBar = findViewById<ProgressBar>(R.id.pBar3)
        pBar.visibility = View.GONE
        val animationView = findViewById<LottieAnimationView>(R.id.animation_view)
        animationView.visibility = View.VISIBLE
        Alert.instance.showMessageError(this, getString(R.string.lesson_null))

    }


    /**
     * Required by LessonDelegate; this screen does nothing on the empty or more-pages callbacks.
     */
    override fun didEmpty() {
    }

    override fun didMore() {
    }
}
