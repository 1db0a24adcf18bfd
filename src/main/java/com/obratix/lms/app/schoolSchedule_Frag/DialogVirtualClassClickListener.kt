/*
 * Handles the enter button of a virtual class row. A class that is not live shows an error alert.
 * Otherwise the presenter URL opens in whatever app handles it, and attendance is reported through
 * the fragment's presenter.
 */
package com.obratix.lms.app.schoolSchedule_Frag

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Toast
import com.obratix.lms.app.Helper.Alert
import com.obratix.lms.app.R
import com.obratix.lms.app.virtual_class.virtualResponseModel

internal class DialogVirtualClassClickListener(val holder: ItemScheduleDialogFragment.VirtualClassViewHolder,val item: virtualResponseModel ) : View.OnClickListener {

    override fun onClick(v: View?) {
        Log.d("ENTERED","ENTERED")
        // An is_live of 0 means there is no session; any other value, such as 1, counts as live.
        if(item.is_live == 0){
            Alert.instance.showMessageError(holder.fragment.activity!!,  holder.fragment.activity!!.resources.getString(R.string.nosession))
        }else {

            try {
                holder.fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.presenter_url)))
                // Runs only after startActivity returns, so when no app can open the URL the
                // exception skips the presence report.
                holder.fragment.mPPresenter!!.setPresences(item.id)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    holder.fragment.activity,
                    "No application can handle this request."
                            + " Please install a webbrowser", Toast.LENGTH_LONG
                ).show()
                e.printStackTrace()
            }
        }
    }
}
