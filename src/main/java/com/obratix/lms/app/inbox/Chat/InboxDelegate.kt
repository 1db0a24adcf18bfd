/*
 * Callbacks that report the outcome of sending a chat message and fetching chat bubbles.
 */
package com.obratix.lms.app.inbox.Chat

interface InboxDelegate {
    fun didSendMessageSuccess(chatModel : ChatMessageModel)
    fun didChatGetSuccess(userChat : BubblesChatCollectionParser)
    fun didChatGetFail(msg : String)
    fun didMore()
    fun didEmpty()
}
