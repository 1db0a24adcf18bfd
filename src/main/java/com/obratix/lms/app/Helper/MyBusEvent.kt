/*
 * Bundles a string payload and a target with a Firebase RemoteMessage.
 */
package com.obratix.lms.app.Helper

import com.google.firebase.messaging.RemoteMessage

class MyBusEvent(var data: String, var target: String, var remoteMessage: RemoteMessage)
