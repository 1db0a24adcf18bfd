/*
 * Handles Firebase Cloud Messaging callbacks. Incoming messages that carry a notification payload
 * are logged, then routed on the numeric "target" data field as MyBusEvent posts on the default
 * EventBus. A target of 0 posts a "chat" event, 1 to 4 post "notificationBadgeShow", and any other
 * value is only logged. A refreshed registration token is passed to
 * serverManager.refreshFireBaseKey.
 */
package com.obratix.lms.app.Services

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.serverManager
import org.greenrobot.eventbus.EventBus

class MyFirebaseMessagingService: FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.e("remoteMessage",remoteMessage?.data.toString())
        Log.d(TAG, "From: ${remoteMessage.from}")

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
                // The data payload is handled whether or not it is empty.
                remoteMessage.data.isNotEmpty().let {
                    Log.d(TAG, "Message data payload: " + Gson().toJson(remoteMessage.data).toString())
                    Log.d(TAG, "Message data payload: " + remoteMessage.data["target"].toString())
                    try {
                        // If "target" is missing, the !! throws. If it is not numeric, parseInt
                        // throws. In both cases the catch below logs the message and nothing is
                        // posted. For example, "2" parses to 2 and produces a badge event.
                        val environmentTarget: Int? =Integer.parseInt(remoteMessage.data["target"]!!)
                        // After posting the chat event, a target of 0 also runs through the if
                        // chain below and ends in its final else log.
                        if (environmentTarget == 0) {
                            EventBus.getDefault().post(MyBusEvent(remoteMessage.data.toString(),"chat",remoteMessage))
                        }

                        // Targets 1 to 4 post the same event with the same arguments, and only the
                        // log tag differs.
                        if (environmentTarget == 1) {
                            Log.d("notificationBadgeShow_1",remoteMessage.data.toString())
                            EventBus.getDefault().post(MyBusEvent(remoteMessage.data.toString(),"notificationBadgeShow",remoteMessage))
                        }
                        else  if (environmentTarget == 2) {
                            Log.d("notificationBadgeShow_2",remoteMessage.data.toString())
                            EventBus.getDefault().post(MyBusEvent(remoteMessage.data.toString(),"notificationBadgeShow",remoteMessage))
                        }else  if (environmentTarget == 3) {
                            Log.d("notificationBadgeShow_3",remoteMessage.data.toString())
                            EventBus.getDefault().post(MyBusEvent(remoteMessage.data.toString(),"notificationBadgeShow",remoteMessage))
                        } else  if (environmentTarget == 4) {
                            Log.d("notificationBadgeShow_4",remoteMessage.data.toString())
                            EventBus.getDefault().post(MyBusEvent(remoteMessage.data.toString(),"notificationBadgeShow",remoteMessage))
                        }
                        else {
                            Log.d("notificationBadgeShow",remoteMessage.data.toString())
                        }

                    }catch (e:Exception){
                        Log.d(TAG, "Message data payload err: " + remoteMessage)
                    }

                }

            // This runs after the data handling. If the notification has no body, the template
            // prints "null".
            Log.d(TAG, "Message Notification Body: ${it.body}")

        }
    }

    /**
     * Called when the FCM registration token is updated.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String?) {
        // The service itself serves as the context. Both callback methods are empty, so the result
        // of the token upload is neither checked nor retried.
        serverManager.refreshFireBaseKey(token!!,this,object :
            CallBack {
            override fun ERROR(msg: String) {
            }

            override fun SUCCESS(result: String) {
            }

        })
    }

    private fun sendNotification(messageBody: String) {

    }

    companion object {

        /**
         * This tag is shared by the log calls in this class.
         */
        private const val TAG = "MyFirebaseMsgService"
    }
}
