/*
 * Mutable holder for a school's ID and domain strings.
 */
package com.obratix.lms.app.Helper

class School {
   var schoolID: String ="";
   var schoolDomain:String = "";
}
