package com.obratix.lms.app.bottom_navigiation

import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.obratix.lms.app.ServerManager.CallBack
import org.json.JSONObject

/** Shows the unread count on the chat tab's badge: the badge shows when there is any. */
class ChatBadgeCallBack(var mBadge: TextView) : CallBack {
    override fun SUCCESS(result: String) {
        try {
            val count = JSONObject(result).optInt("count")
            mBadge.text = count.toString()
            // the badge is the view added to the tab, around the count
            var badge: View = mBadge
            while (badge.parent is View && badge.parent !is BottomNavigationItemView) badge = badge.parent as View
            badge.visibility = if (count > 0) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            Log.d("apiExepction", e.toString())
        }
    }

    override fun ERROR(msg: String) {
    }
}
