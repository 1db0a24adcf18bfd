/*
 * Shows a bottom sheet that lists one category's schedule entries, passed as a serialised list
 * through newInstance and read back in onCreate. The action argument picks the header text and the
 * row kind. "lesson", "quiz" and "homework" rows show a thumbnail and a percentage ring and open
 * the viewer, while other actions use a virtual class cell. onCreateView reads what onCreate
 * stored and creates the PresencesPresenter that virtual class clicks use to record attendance,
 * with this fragment receiving its callbacks.
 */
package com.obratix.lms.app.schoolSchedule_Frag

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obratix.lms.app.R
import com.obratix.lms.app.virtual_class.PresencesDelegate
import com.obratix.lms.app.virtual_class.PresencesPresenter
import com.obratix.lms.app.virtual_class.virtualResponseModel
import com.squareup.picasso.Picasso

import java.io.Serializable
import java.util.ArrayList
import java.util.Random

const val ARG_ITEM_COUNT = "item_count"

const val DATALIST = "data"

const val CATEGORY = "nameCategory"
const val ACTION = "action"

/**
 * Acts as the PresencesDelegate. mPPresenter stays null until onCreateView runs with an attached
 * activity, and DialogVirtualClassClickListener dereferences it with !!.
 */
class ItemScheduleDialogFragment : BottomSheetDialogFragment() ,PresencesDelegate{ var mPPresenter: PresencesPresenter? = null

    lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ItemAdapter
    internal var action: String?=null
    private var nameCategory: String?=null
    /**
     * Replaced in onCreate by the deserialised list. The view holders index this field directly,
     * while the adapter counts its own reference to the same list.
     */
    var data = ArrayList<Any>()

    companion object {
        // data must be an ArrayList, since onCreate casts it back to ArrayList<Any>. The framework
        // keeps these arguments when the fragment is recreated.
        fun newInstance(
            itemCount: Int,
            data: Serializable,
            action: String,
            nameCategory: String
        ): ItemScheduleDialogFragment {
            val fragment = ItemScheduleDialogFragment()
            val args = Bundle()
            args.putInt("item_count", itemCount)
            args.putSerializable("data", data)
            args.putString("action", action)
            args.putString("nameCategory", nameCategory)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        arguments?.let {
            action = it.getString("action")
            nameCategory = it.getString("nameCategory")
            // A missing "data" entry makes getSerializable return null, and the cast to a non-null
            // ArrayList then throws.
            data =
                it.getSerializable("data") as ArrayList<Any>
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The presenter is built only when an activity is attached; otherwise the !! on the next
        // line throws.
        mPPresenter = activity?.let { PresencesPresenter(it) }
        // Registering this fragment sends the presenter's results to didSetPresencesSuccess and
        // the other delegate methods below.
        mPPresenter!!.delegate = this

        val view = inflater.inflate(R.layout.schedule_bottom_item, container, false)

        // equals on a nullable String is null-safe, so a null action falls to the final else
        // branch. For example, nameCategory "Math" with action "vc" shows "Math - " followed by
        // the virtual class string.
        if (action.equals("lesson")) {

            view.findViewById<TextView>(R.id.name).text =
                "${nameCategory} - ${resources.getString(R.string.lesson)}"

        }
        else if (action.equals("quiz")) {

            view.findViewById<TextView>(R.id.name).text =
                "${nameCategory} - ${resources.getString(R.string.quizziz)}"

        }
        else if (action.equals("homework")) {

            view.findViewById<TextView>(R.id.name).text =
                "${nameCategory} - ${resources.getString(R.string.homework)}"

        }
        else if (action.equals("vcHome")) {

            view.findViewById<TextView>(R.id.name).visibility=View.GONE
            view.findViewById<ImageView>(R.id.image).visibility=View.GONE

        }
        else {

            view.findViewById<TextView>(R.id.name).text =
                "${nameCategory} - ${resources.getString(R.string.virtualclass)}"


        }
        recyclerView = view.findViewById(com.obratix.lms.app.iridwan.R.id.list)
        recyclerView.layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }


        adapter = ItemAdapter(data)
        recyclerView.adapter = adapter

        adapter.notifyDataSetChanged()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }


    /**
     * Chooses between two row kinds by the fragment's action rather than by each item's type, so
     * every row in one sheet uses the same layout.
     */
    private inner class ItemAdapter(private val data: List<Any>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val VIEW_TYPE_ONE = 1
        val VIEW_TYPE_TWO = 2

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return if (viewType == VIEW_TYPE_ONE)
                ViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.bottom_sheet_item, parent, false)
                )
            else
                VirtualClassViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.cell_virtualclass_item, parent, false)
                )

        }

        override fun getItemCount(): Int {
            return data.size
        }

        // Lessons, quizzes and homework use the item layout; everything else uses the virtual class cell
        override fun getItemViewType(position: Int): Int {
            return if (action=="quiz" || action=="lesson" || action=="homework") VIEW_TYPE_ONE else VIEW_TYPE_TWO
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (action=="quiz" || action=="lesson" || action=="homework") {
                (holder as ViewHolder).bind(position)
            }
            else {
                // An action outside the five named values, such as null, still gets a virtual
                // class cell, but that cell is never bound and keeps the layout's default content.
                if (action=="vc" || action=="vcHome") {
                    (holder as VirtualClassViewHolder).bind(position)
                }
            }
        }


    }

    /**
     * Row for lessons, quizzes and homework. The fragment property lets the click listeners reach
     * the fragment's context.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fragment: ItemScheduleDialogFragment get() = this@ItemScheduleDialogFragment
        var show: ImageView = itemView.findViewById(R.id.show)
        var container: LinearLayout = itemView.findViewById(com.obratix.lms.app.iridwan.R.id.container)
        var cover: ImageView = itemView.findViewById(com.obratix.lms.app.iridwan.R.id.cover)
        var title: TextView = itemView.findViewById(R.id.title)
        var avg: TextView = itemView.findViewById(R.id.avg)
        var circularProgressbar: ProgressBar= itemView.findViewById(com.obratix.lms.app.iridwan.R.id.circularProgressbar)
        /**
         * Picks the binding by the item's runtime class, not by action; an item of none of the
         * three classes leaves the row's views as they were.
         */
        fun bind(position: Int) {

            if (data[position] is SchoolScheduleModel.Data.Homework){

                var homework=(data[position] as SchoolScheduleModel.Data.Homework)


                title.text = homework.title
                // An avg of 75.5 shows "75.5 %" here and sets the ring to 75, because toInt drops
                // the fraction.
                avg.text = homework.avg.toString() + " %"
               Picasso.get().load(homework.thumbnail).placeholder(R.drawable.bgcell).into(cover)

                container.setOnClickListener(DialogHomeworkClickListener(this, homework))
                show.setOnClickListener(DialogHomeworkClickListener(this, homework))
                // When avg is null the progress is not set, so a recycled row keeps its previous
                // value.
                homework.avg?.let {
                    circularProgressbar.progress = it.toDouble().toInt()

                }
                // The ring runs from 0 to 100 to match the percentage, and the secondary progress
                // fills the whole track.
                circularProgressbar.setSecondaryProgress(100)
                circularProgressbar.setMax(100)


            }
            else {
                if (data[position] is SchoolScheduleModel.Data.Lesson){

                    var lesson=(data[position] as SchoolScheduleModel.Data.Lesson)


                    title.text = lesson.title
                    avg.text = lesson.avg.toString()+ " %"

                   Picasso.get().load(lesson.thumbnail).placeholder(R.drawable.bgcell).into(cover)
                    container.setOnClickListener(DialogLessonClickListener(this, lesson))
                    show.setOnClickListener(DialogLessonClickListener(this, lesson))
                    // lesson.avg is used here without a null check, unlike the homework and quiz
                    // branches.
                    circularProgressbar.progress = lesson.avg.toInt()
                    circularProgressbar.setSecondaryProgress(100)
                    circularProgressbar.setMax(100)

                }
                else {
                    if (data[position] is SchoolScheduleModel.Data.Quiz){

                        var quiz=(data[position] as SchoolScheduleModel.Data.Quiz)


                        title.text = quiz.title
                        avg.text = quiz.avg.toString() + " %"

                        Picasso.get().load(quiz.thumbnail).placeholder(R.drawable.bgcell).into(cover)
                        container.setOnClickListener(DialogQuizClickListener(this, quiz))
                        show.setOnClickListener(DialogQuizClickListener(this, quiz))

                        quiz.avg?.let {
                            circularProgressbar.progress = it.toDouble().toInt()

                        }
                        circularProgressbar.setSecondaryProgress(100)
                        circularProgressbar.setMax(100)
                    }

                    }


            }


        }


    }

    /**
     * Row for virtual class sessions. Views are looked up once in init, and the fragment property
     * gives the click listener access to the activity and mPPresenter.
     */
    inner class VirtualClassViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fragment: ItemScheduleDialogFragment get() = this@ItemScheduleDialogFragment
        var title_txt: TextView
        var teacher: TextView
        var timetxt: TextView
        var category: TextView
        var datetxt: TextView
        var live: TextView
        var enter: Button
        var reminder: ImageView


        var container: LinearLayout
        var containerConstraintLayout: ConstraintLayout

        init {
            title_txt = itemView.findViewById(R.id.title)
            teacher = itemView.findViewById(R.id.teacher)
            timetxt = itemView.findViewById(R.id.timetxt)
            category = itemView.findViewById(R.id.category)
            datetxt = itemView.findViewById(R.id.datetxt)
            live = itemView.findViewById(R.id.live)
            enter = itemView.findViewById(R.id.enter)
            reminder = itemView.findViewById(R.id.reminder)
            container = itemView.findViewById(com.obratix.lms.app.iridwan.R.id.container)
            containerConstraintLayout = itemView.findViewById(R.id.containerConstraintLayout)

        }

        fun bind(position: Int) {
            // A new random background colour is applied on every bind, so a row scrolled out and
            // back in shows a different colour.
            containerConstraintLayout.setBackgroundColor(getColors())

            if (data[position] is virtualResponseModel){

                var virtualClass=(data[position] as virtualResponseModel)

                teacher.text = virtualClass.fullname
                title_txt.text = virtualClass.title

                datetxt.text = virtualClass.date

                // For a start of 09:00 and an end of 10:00, the text becomes "09:00 - 10:00"
                // followed by two spaces.
                timetxt.text = virtualClass.start_time + " - " + virtualClass.end_time+ "  "

                category.text = virtualClass.category
                // An is_live of 0 picks the not-live label; any other value picks the live label,
                // matching the button text below and the check in the click listener.
                live.text= if (virtualClass.is_live==0)  context!!.resources.getText(R.string.is_live_no)  else context!!.resources.getText(R.string.is_live)



                if (virtualClass.is_live==0){
                    enter.text= context!!.resources.getString(R.string.nosession)

                }else{
                    enter.text= context!!.resources.getString(R.string.enter_session)

                }



                enter.setOnClickListener(DialogVirtualClassClickListener(this, virtualClass))



            }



        }


    }



    /**
     * Of the presenter callbacks, only a successful presence report is logged; this sheet ignores
     * failure, empty and more results.
     */
    override fun didSetPresencesSuccess(response: String) {
        Log.d("didSetPresencesSuccess",response)

    }

    override fun didGetVirtualFail(msg: String) {

    }
    override fun didEmpty() {


    }

    override fun didMore() {

    }


    // Random fully opaque colour
    fun getColors(): Int {
        // nextInt(256) gives 0 to 255 for each channel, so a result could be argb(255, 12, 200,
        // 90); each call makes a fresh Random.
        val rnd = Random()
        return Color.argb(
            255,
            rnd.nextInt(256),
            rnd.nextInt(256),
            rnd.nextInt(256)
        )
    }
}
