/*
 * Holds one chat message as Gson deserializes it from the server, with defaults for any fields the
 * JSON omits.
 */
package com.obratix.lms.app.inbox.Chat

import com.google.gson.annotations.SerializedName

class ChatMessageModel (
    var message_id:Int = 0,
    var text : String = "Good point. They are using vector, which is only API 21 and above I think. It looks wrong on API 21 for me. It's showing as a single rectangle. I'm not sure why that is. One option is to have two set of drawables (and ",

    var sender : Int = 0,
    var receiver : Int = 0,
    var date : String = "0",
    @SerializedName("created_at")
    var fulldate : String = "",
    var type:String = "item"





)
