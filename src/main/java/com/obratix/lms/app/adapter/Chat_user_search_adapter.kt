package com.obratix.lms.app.adapter

import android.content.Context
import com.obratix.lms.app.inbox.Inbox.UserChatModel
import java.util.ArrayList

/** The users found by the chat search, in the inbox's rows. */
class Chat_user_search_adapter(itemsData: ArrayList<UserChatModel>, context: Context) : User_chat_adapter(itemsData, context) {

    interface OnItemClickedDelegate : User_chat_adapter.OnItemClickedDelegate
}
