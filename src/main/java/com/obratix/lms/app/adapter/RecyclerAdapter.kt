/*
 * Binds one RecyclerView to one of three kinds of row, chosen once by the action string passed in:
 * school schedule cards, assignment category cards, or bottom-sheet items for homework, lessons
 * and quizzes. getItemViewType maps the action to a view type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the holder by the same action test, so the two must
 * stay in step. Each holder reads its row from the shared untyped data list and only binds when
 * the element has the expected model class. Card colours come from the subject colour or a random
 * one, darkened by getGradient and manipulateColor.
 */
package com.obratix.lms.app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.Helper.Utilites
import com.obratix.lms.app.R
import com.obratix.lms.app.assignments_frag.AssignmentsModel
import com.obratix.lms.app.schoolSchedule_Frag.SchoolScheduleModel
import com.squareup.picasso.Picasso

import java.util.Random

/**
 * The data list is untyped, so every bind method checks the element's class before casting.
 * onClick is only set through setOnClickItemCategory and stays null until then.
 */
class RecyclerAdapter(internal val context: Context, private val data: List<*>,val action: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    internal var onClick: OnItemselectedDelegate? = null
    val VIEW_TYPE_ONE = 1
    val VIEW_TYPE_TWO = 2
    val VIEW_TYPE_THREE = 3
    /**
     * viewType is always derived from action, so every row in one adapter gets the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == VIEW_TYPE_ONE) {
            holder = ScheduleViewHolder(LayoutInflater.from(context).inflate(R.layout.schedule_item, parent, false))
        } else if (viewType == VIEW_TYPE_TWO) {
            holder = AssignmentsViewHolder(LayoutInflater.from(context).inflate(R.layout.assignments_item, parent, false))

        } else {
            holder = BottomViewHolder(LayoutInflater.from(context).inflate(R.layout.bottom_sheet_item, parent, false))
        }
        return holder
    }

    /**
     * The cast here matches the holder built in onCreateViewHolder only because both use the same
     * action strings. Any action other than the five named here gets bottom-sheet rows that are
     * created but never bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (action == "SchoolScheduleFragment") {
            (holder as ScheduleViewHolder).bind(position)
        } else if (action == "AssignmentsFragment") {
            (holder as AssignmentsViewHolder).bind(position)
        }else if (action == "quiz" || action == "lesson" ||  action == "homework"){
            (holder as BottomViewHolder).bind(position)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The result is the same for every position; for example "AssignmentsFragment" gives 2 for all
     * rows.
     */
    override fun getItemViewType(position: Int): Int {
        return if (this.action== "SchoolScheduleFragment") VIEW_TYPE_ONE else if (this.action == "AssignmentsFragment") VIEW_TYPE_TWO else VIEW_TYPE_THREE;

    }

    /**
     * Builds a left-to-right gradient from a dark to a medium shade of one colour. For an input
     * with V = 1.0, the end colour has V = 0.8 and the start colour has V = 0.08. Hue and
     * saturation are kept. The masks replace the input's alpha with fixed bytes: 220 of 255 at the
     * start and 200 at the end.
     */
    fun getGradient(color: Int): GradientDrawable {
        //the hsv variable is an array where the HSV values will be put:
        val hsv = FloatArray(3)

        Color.colorToHSV(color, hsv)

        //"downscale" the V value by 20% (so the color gets darker):
        hsv[2] *= 0.8f   // as a fraction of the light to work with (e.g. 0.7 there will be 30% of the light left)


        //put the HSV values back into an int:
        val gradientEndColor = Color.HSVToColor(hsv)

        // This scales the already reduced value, so the start colour ends up at 8% of the original
        // V, not 10%.
        hsv[2] *= 0.1f  // darken the color further

        //put the modified HSV values back into an int:
        val gradientStartingColor = Color.HSVToColor(hsv)

        //create a GradientDrawable by setting the colors from and to:
        val gd = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                 gradientStartingColor and 0x00FFFFFF or (0xdc shl 24),
                 gradientEndColor and 0x00FFFFFF or (0xc8 shl 24)

            ));

        //set the shape to a plain rectangle:
        gd.cornerRadius = 0f


        return gd
    }

    /**
     * Holder for one schedule card. The views are looked up once per inflated row and reused when
     * RecyclerView recycles it.
     */
    inner class ScheduleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Gives code that holds only this view holder access to the outer adapter.
         */
        val adapter: RecyclerAdapter get() = this@RecyclerAdapter
        var material: TextView = itemView.findViewById(R.id.material)
        var lesson: TextView = itemView.findViewById(R.id.lessondet)
        var homework: TextView = itemView.findViewById(R.id.homework)
        var exam: TextView = itemView.findViewById(R.id.exam)
        var showLesson: TextView = itemView.findViewById(R.id.showLesson)
        var num: TextView = itemView.findViewById(R.id.num)
        var personName: TextView = itemView.findViewById(R.id.personName)
        var div1: RelativeLayout = itemView.findViewById(R.id.div1)
        var div2: RelativeLayout = itemView.findViewById(R.id.div2)
        var chat: ImageView = itemView.findViewById(R.id.chat)
        var book: ImageView = itemView.findViewById(R.id.book)
        var personImage: ImageView = itemView.findViewById(R.id.personImage)
        var image_gradient: ImageView = itemView.findViewById(R.id.image_gradient)
        var background: ImageView = itemView.findViewById(R.id.background)
        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            // Visibility is reset first because a recycled holder may still carry the GONE or
            // VISIBLE state of an earlier row.
            if (data[position] is SchoolScheduleModel.Data ){
                homework.visibility = View.VISIBLE
                exam.visibility = View.VISIBLE
                showLesson.visibility = View.VISIBLE
                div1.visibility = View.GONE
                div2.visibility = View.GONE
                val current = data[position] as SchoolScheduleModel.Data
                    // use the subject colour when one is set, otherwise a random one
                    val color = if (current.colorSubject.isNotEmpty() || current.colorSubject != ""){
                        // Color.parseColor throws IllegalArgumentException on a string it cannot
                        // parse, so a non-empty colorSubject must be a valid colour such as
                        // "#3366CC".
                        Color.parseColor(current.colorSubject)
                    }else{
                        // getColors returns a new random colour on each call, so a card without a
                        // subject colour can change colour every time it is rebound.
                        getColors()
                    }

                    material.text = current.nameCategory
                    // Only the first lesson's title is shown, underlined. With no lessons, the
                    // click listener is cleared so a recycled row does not open a stale lesson.
                    if (current.lessons.isEmpty()) {
                        lesson.text = context.resources.getString(R.string.nolesson)
                        lesson.setOnClickListener(null)
                    } else {
                        val content = SpannableString(current.lessons[0].title)
                        content.setSpan(UnderlineSpan(), 0, content.length, 0)
                        lesson.text = content
                        lesson.setOnClickListener(ScheduleLessonClickListener(this, position))
                    }
                    // The dividers separate the visible action labels. For example, with homework
                    // and vc present but no quiz, div2 is shown and div1 stays gone.
                    if (current.homeworks.isEmpty()) {
                        homework.visibility = View.GONE
                        div2.visibility = View.GONE
                    } else {
                        if (current.quiz.isNotEmpty() || current.vc.isNotEmpty()) {
                            div2.visibility = View.VISIBLE
                        }
                        homework.setOnClickListener(ScheduleHomeworkClickListener(this, position))
                    }
                    if (current.quiz.isEmpty()) {
                        exam.visibility = View.GONE
                        div1.visibility = View.GONE
                    } else {
                        if (current.vc.isNotEmpty()) {
                            div1.visibility = View.VISIBLE
                        }
                        exam.setOnClickListener(ScheduleQuizClickListener(this, position))
                    }
                    if (current.vc.isEmpty()) {
                        showLesson.visibility = View.GONE
                    } else {
                        showLesson.setOnClickListener(ScheduleVirtualClassClickListener(this, position))
                    }
                    personName.text = current.fullname
                    image_gradient.setImageDrawable(getGradient(color))
                    Picasso.get()
                        .load(current.coverSubject)
                        .placeholder(R.drawable.bgcell)
                        .into(background)

                    Picasso.get()
                        .load(current.avatar)
                        .placeholder(R.drawable.person)
                        .transform(Utilites.instance.CircleTransform())
                        .into(personImage)

                    // Numbers rows from 1: position 0 shows "1".
                    num.text = (position + 1).toString()
                    // The chat and book icons and the person name share the card colour scaled to
                    // 40%. For example, a red channel of 200 becomes 80.
                    ImageViewCompat.setImageTintList(
                        chat, ColorStateList.valueOf(
                            manipulateColor(
                                color,
                                0.4f
                            )
                        )
                    );
                    chat.setOnClickListener(ScheduleChatClickListener(this, current))
                    ImageViewCompat.setImageTintList(
                        book, ColorStateList.valueOf(
                            manipulateColor(
                                color,
                                0.4f
                            )
                        )
                    );
                    book.setOnClickListener(ScheduleBookClickListener(this, current))
                    personName.setTextColor(manipulateColor(color, 0.4f))

            }
        }
    }


    /**
     * Holder for one assignment category card, showing counts of virtual classes, quizzes and
     * homework in brackets.
     */
    inner class AssignmentsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adapter: RecyclerAdapter get() = this@RecyclerAdapter
        var material: TextView = itemView.findViewById(R.id.material)
        var homework: TextView = itemView.findViewById(R.id.homework)
        var Quiz: TextView = itemView.findViewById(R.id.Quiz)
        var homeworkText: TextView = itemView.findViewById(R.id.homeworkText)
        var QuizText: TextView = itemView.findViewById(R.id.QuizText)
        var image_gradient: ImageView = itemView.findViewById(R.id.image_gradient)
        var background: ImageView = itemView.findViewById(R.id.background)
        var vc: TextView = itemView.findViewById(R.id.vc)
        var vcText: TextView = itemView.findViewById(R.id.vcText)

        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            if (data[position] is AssignmentsModel.Data) {
                val current = data[position] as AssignmentsModel.Data
                // Assignment cards always get a random colour, since no subject colour is read
                // here.
                val color =
                    getColors()
                material.text = current.nameCategory
                image_gradient.setImageDrawable(getGradient(color))

                        // A count of 3 is shown as "(3)"; the labels and counts share the card
                        // colour.
                        vc.text = "(" + current.vcWithoutDateCount.toString() + ")"
                        vcText.setTextColor(color)
                        vc.setTextColor(color)

                        Quiz.setTextColor(color)
                        Quiz.text = "(" + current.quizWithoutDateCount.toString() + ")"

                        homework.setTextColor(color);
                        QuizText.setTextColor(color);
                        homeworkText.setTextColor(color)
                        homework.text = "(" + current.homeworksWithoutDateCount.toString() + ")"



                // Only the gradient image takes clicks, tied to this row's position.
                image_gradient.setOnClickListener(AssignmentsCategoryClickListener(this, position))
            }
        }
    }


    /**
     * Holder for one bottom-sheet item. The element may be a Homework, a Lesson or a Quiz; any
     * other type leaves the row as it was.
     */
    inner class BottomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adapter: RecyclerAdapter get() = this@RecyclerAdapter
        var show: ImageView = itemView.findViewById(R.id.show)
        var cover: ImageView = itemView.findViewById(R.id.cover)
        var title: TextView = itemView.findViewById(R.id.title)
        var avg: TextView = itemView.findViewById(R.id.avg)
        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            if (data[position] is SchoolScheduleModel.Data.Homework){
                val current = data[position] as SchoolScheduleModel.Data.Homework
                title.text = current.title
                // avg is shown with a space before the percent sign, for example "75 %" for an avg
                // of 75.
                avg.text = current.avg.toString() + " %"
                Picasso.get()
                    .load(current.thumbnail)
                    .placeholder(R.drawable.bgcell)
                    .into(cover)
                // The click listener gets the model object itself, not the position, unlike the
                // schedule listeners.
                show.setOnClickListener(BottomHomeworkClickListener(this, current))
            }else if (data[position] is SchoolScheduleModel.Data.Lesson){
                val current = data[position] as SchoolScheduleModel.Data.Lesson
                title.text = current.title
                avg.text = current.avg.toString() + " %"
                Picasso.get()
                    .load(current.thumbnail)
                    .placeholder(R.drawable.bgcell)
                    .into(cover)
                show.setOnClickListener(BottomLessonClickListener(this, current))
            }else if (data[position] is SchoolScheduleModel.Data.Quiz){
                val current = data[position] as SchoolScheduleModel.Data.Quiz
                title.text = current.title
                avg.text = current.avg.toString() + " %"
                Picasso.get()
                    .load(current.thumbnail)
                    .placeholder(R.drawable.bgcell)
                    .into(cover)
                show.setOnClickListener(BottomQuizClickListener(this, current))
            }

        }
    }


    /**
     * Scales the red, green and blue channels by factor and keeps alpha. With factor 0.4, 255
     * becomes 102. Math.min caps results at 255 when factor is above 1.
     */
    fun manipulateColor(color: Int, factor: Float): Int {
        val a = Color.alpha(color)
        val r = Math.round(Color.red(color) * factor)
        val g = Math.round(Color.green(color) * factor)
        val b = Math.round(Color.blue(color) * factor)
        return Color.argb(
            a,
            Math.min(r, 255),
            Math.min(g, 255),
            Math.min(b, 255)
        )
    }


    /**
     * Stores the receiver for item events in onClick, replacing any earlier one.
     */
    fun setOnClickItemCategory(onClick: OnItemselectedDelegate) {
        this.onClick = onClick
    }


    /**
     * The callbacks receive an adapter position.
     */
    interface OnItemselectedDelegate{
        fun onSelectItemCategory(position: Int)
        fun onSelectLesson(position: Int)
        fun onSelectHomework(position: Int)
        fun onSelectQuiz(position: Int)
        fun onSelectvc(position: Int)
    }

    /**
     * Returns a fully opaque colour with each channel drawn uniformly from 0 to 255, using a new
     * Random on every call.
     */
    fun getColors(): Int {
        val rnd = Random();
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
    }
}
