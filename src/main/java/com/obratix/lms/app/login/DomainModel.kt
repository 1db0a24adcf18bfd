/*
 * Holds the domain string parsed from the LMS domain lookup response.
 */
package com.obratix.lms.app.login

class DomainModel {
    var domain: String = ""
}
