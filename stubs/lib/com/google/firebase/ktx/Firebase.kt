// Stand-in for firebase-common-ktx's Firebase object (the served firebase-common-ktx needs a 2023 Firebase set that
// does not match firebase-common 19.3 used here).
package com.google.firebase.ktx

object Firebase
