/*
 * Lets inbox code refer to the login package's BaseFunctions by this short name.
 */
package com.obratix.lms.app.inbox.Inbox

typealias BaseFunctions = com.obratix.lms.app.login.BaseFunctions
