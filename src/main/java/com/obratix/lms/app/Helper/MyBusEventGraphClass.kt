/*
 * Carries a ChildModel payload and a target together with a Firebase RemoteMessage.
 */
package com.obratix.lms.app.Helper

import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.child.ChildModel

class MyBusEventGraphClass (var data: ChildModel, var target: String, var remoteMessage: RemoteMessage)
