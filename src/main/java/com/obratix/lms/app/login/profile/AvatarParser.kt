/*
 * Holds the avatar value read from the upload response.
 */
package com.obratix.lms.app.login.profile

class AvatarParser {
    var avatar: String = ""
}
