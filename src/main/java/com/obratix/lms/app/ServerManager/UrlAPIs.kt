/*
 * Holds the server base address and the relative endpoint paths as string fields on one shared
 * instance. Each relative path ends in "?", so query parameters can be appended straight after it.
 * LmsDomain gets its fixed API suffix added to whichever host the property gives.
 */
package com.obratix.lms.app.ServerManager

class UrlAPIs {
     // the portal host is a setting (-Dlms.portal=http://host:port), the address below by default
     val LmsDomain = System.getProperty("lms.portal", "https://www.lms-portal.example") + "/en/api/app/get-lms-domain/?"

     /**
      * These values are relative paths with no host. Callers reach them through instance instead
      * of building new objects.
      */
     val login = "login?"
     val logout = "logout?"
     val confirmCode = "confirmCode?"

     val changePassword = "changepassword?"
     val SendEmailResetPassword = "send-rest-pass?"
     val editProfile = "edit-profile?"
     val uploadAvatar = "upload-avatar?"
     val refreshToken = "refresh?"
     val userChat = "userChat?"
     val listUserChat = "messages/list?"
     val listChat = "messages/view-message?"
     val sendChatMessage = "messages/send?"
     val fireBaseUpdateToken = "firebase-token?"
     val notificationsList = "notifications/list?"
     val searchUserChat = "messages/search?"
     val schedule = "schedule?"
     val category = "categories?"
     val lessons = "home/lessons?"
     val quizzes = "home/quizzes?"
     val homework = "home/homeworks?"
     val vc = "virtual-class/get-url?"
     val aboutus = "aboutus?"
     val userInfo = "user?"
     val childs = "childs?"
     val chartProgress = "progress/details?"
     val chartProgressParents = "progress/parent?"
     val curriculums = "curriculums?"
     val books = "books?"
     val virtualClass = "virtual-class?"
     val schoolSchedule = "home/schedule?"
     val scheduleAssignment = "home/schedule-assignment?"
     val presences = "presences/set-vc?"


     companion object {
          /**
           * This object is built when the companion is first used, and LmsDomain is read at that
           * moment. Setting lms.portal after that point does not change the stored address.
           */
          val instance = UrlAPIs()
     }

}
