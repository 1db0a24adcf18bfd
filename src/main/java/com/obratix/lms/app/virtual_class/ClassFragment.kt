/*
 * Shows one category's virtual classes for a chosen day and lets the user join one or add it to
 * the calendar. The list lives in virtualModel, which the adapter shares, and it can also hold a
 * single "loader" or "empty" row. VirualPresenter fills the list; RxBus day events and every
 * onResume reload it. A tap sends the class id to ClassPresenter, and on success the fragment
 * opens the returned path and passes the same id, kept in selectedId, to PresencesPresenter. Build
 * it through newInstance, because loadClasses needs the "category_id" argument to be non-null.
 */
package com.obratix.lms.app.virtual_class

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.threetenabp.AndroidThreeTen
import com.obratix.lms.app.Helper.Alert
import com.obratix.lms.app.Helper.MessageEvent
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.Helper.RxBus
import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.virtualclass_adapter
import com.obratix.lms.app.assignments_frag.AssignmentsModel
import com.obratix.lms.app.splash.common
import io.reactivex.disposables.Disposable
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.text.SimpleDateFormat
import java.util.Locale

private const val ARG_TITLE = "title"
private const val ARG_URL = "url"
private const val CODE_PASSWORD_MODE = "PASSWORD_MODE"

/** The subject's virtual classes of the day: enter a live one, or add one to the calendar. */
class classFragment : Fragment(), VirualDelegate, ClassDelegate, PresencesDelegate,
    virtualclass_adapter.OnVirtualClickedDelegate {
    /**
     * Read from the "category_id" argument; loadClasses dereferences it with !!, so the fragment
     * needs that argument.
     */
    private var category: AssignmentsModel.Data? = null
    /**
     * Day in yyyy-MM-dd form, sent as the "day" query value; starts as today and is replaced by
     * RxBus day events.
     */
    private var day: String? = null
    private var mPresenter: VirualPresenter? = null
    private var mClassPresenter: ClassPresenter? = null
    private var mPPresenter: PresencesPresenter? = null
    private var adapter_class: virtualclass_adapter? = null
    /**
     * Holds the tapped class id between getClassPath and setPresences, because didGetClassSuccess
     * receives only the path data.
     */
    private var selectedId = 0
    private var dayEvents: Disposable? = null
    /**
     * The adapter holds this same list, so every change must be followed by notifyDataSetChanged
     * for the screen to match.
     */
    var virtualModel: ArrayList<virtualResponseModel> = ArrayList()
    val formatted = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fields such as day and virtualModel are kept across configuration changes, so a rotation
        // keeps the chosen day.
        retainInstance = true
        // ThreeTenABP must be initialised before LocalDate.now(), which needs the time-zone data
        // it loads.
        AndroidThreeTen.init(context)
        day = LocalDate.now().format(formatted)
        category = arguments?.getParcelable("category_id")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_class, container, false)
        adapter_class = virtualclass_adapter(virtualModel, requireContext())
        adapter_class!!.setOnClickVirtualClass(this)
        mPresenter = VirualPresenter(requireContext())
        mPresenter!!.delegate = this
        mClassPresenter = ClassPresenter(requireContext())
        mClassPresenter!!.delegate = this
        mPPresenter = PresencesPresenter(requireContext())
        mPPresenter!!.delegate = this
        val list = view.findViewById<RecyclerView>(R.id.class_list)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        list.adapter = adapter_class
        // Only events with action 1 change the day, and their message becomes the new day string;
        // the subscription is disposed in onDestroyView, so no reload happens after the view is
        // gone.
        dayEvents = RxBus.listen(MessageEvent::class.java).subscribe { event ->
            if (event.action == 1) {
                day = event.message.toString()
                loadClasses()
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dayEvents?.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from the opened class or the calendar screen shows
        // fresh data.
        loadClasses()
    }

    private fun loadClasses() {
        // The list is cleared and given one "loader" row before the request; the response handlers
        // replace or remove it.
        virtualModel.clear()
        virtualModel.add(virtualResponseModel(type = "loader"))
        adapter_class!!.notifyDataSetChanged()
        mPresenter!!.getVirtualClass(Pigination(), common.selectedChild, day!!, category!!.category.toString())
    }

    private fun hideLoaderCell() {
        // Only the placeholder rows are removed, and real class rows stay, which lets
        // didGetVirtualFail tell a failed list load from a failed join.
        virtualModel.removeAll { it.type == "loader" || it.type == "empty" }
    }

    // the day's whole list: it replaces what an earlier load of the page put there
    override fun didGetVirtualSuccess(response: VirtualCollectionParser) {
        virtualModel.clear()
        virtualModel.addAll(response.data)
        adapter_class!!.notifyDataSetChanged()
    }

    // a failed list shows the empty row; a refused entry shows the server's message
    override fun didGetVirtualFail(msg: String) {
        hideLoaderCell()
        if (virtualModel.isEmpty()) virtualModel.add(virtualResponseModel(type = "empty"))
        else Alert.instance.showMessageError(requireActivity(), msg)
        adapter_class!!.notifyDataSetChanged()
    }

    /**
     * NoMore calls didGetVirtualFail and then this method: the first call adds an "empty" row,
     * hideLoaderCell removes it here, and it is added again, so one "empty" row remains.
     */
    override fun didEmpty() {
        hideLoaderCell()
        if (virtualModel.isEmpty()) virtualModel.add(virtualResponseModel(type = "empty"))
        adapter_class!!.notifyDataSetChanged()
    }

    override fun didMore() {
    }

    override fun onSelectVirtual(position: Int) {
        // The adapter's position indexes the same virtualModel it displays, so it maps straight to
        // the tapped class.
        selectedId = virtualModel[position].id
        mClassPresenter!!.getClassPath(selectedId)
    }

    override fun didGetClassSuccess(response: ClassModel.Data) {
        // The path opens in whatever app handles that URI, and presence is recorded right away
        // without waiting for the user to leave.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(response.path)))
        mPPresenter!!.setPresences(selectedId)
    }

    override fun didSetPresencesSuccess(response: String) {
    }

    override fun onAddReminder(Reminderd: virtualResponseModel?) {
        // Date and start or end time are joined with a space, for example a date plus "09:30", to
        // fit this pattern; text that does not fit makes parse throw a ParseException.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        val intent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, Reminderd!!.title)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, format.parse("${Reminderd.date} ${Reminderd.start_time}")!!.time)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, format.parse("${Reminderd.date} ${Reminderd.end_time}")!!.time)
        startActivity(intent)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: AssignmentsModel.Data, param3: String) =
            classFragment().apply {
                // param1 is stored as the title, param3 as the url and param2 as the category that
                // onCreate reads back.
                arguments = Bundle().apply {
                    putString(ARG_TITLE, param1)
                    putString(ARG_URL, param3)
                    putParcelable("category_id", param2)
                }
            }
    }
}
