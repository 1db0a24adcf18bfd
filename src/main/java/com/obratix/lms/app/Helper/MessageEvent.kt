/*
 * Pairs an integer action code with a payload of any type.
 */
package com.obratix.lms.app.Helper

data class MessageEvent(val action: Int, val message: Any)
