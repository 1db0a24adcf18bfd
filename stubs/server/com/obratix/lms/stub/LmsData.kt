// Stand-in for the school LMS web server: the shape of its data file, stubs/server/lms-data.json.
package com.obratix.lms.stub

import com.google.gson.annotations.SerializedName

class School(val id: String, val name: String, val email: String, var phone: String, val facebook: String,
             val twitter: String, val instagram: String, val youtube: String)

class User(val id: Int, var uname: String, var password: String, var fullname: String, var email: String,
           var phone: String, var birthdate: String, @SerializedName("class") val className: String, val level: String,
           val utype: String, var avatar: String, val children: List<Int>?)

/** A subject; [teacher] teaches it, [color] tints its card. */
class Category(val id: Int, val title: String, val color: String, val teacher: Int)

class Curriculum(val id: Int, val category: Int, val title: String)

/** A lesson, homework or quiz ([kind]); undated ([weekday] null) items show every day. [avg]: score by user id. */
class Item(val id: Int, val kind: String, val category: Int, val curriculum: Int, val title: String,
           val weekday: String?, val created_at: String, val level: Int, val count_media: Int, val avg: Map<String, Double>)

/** A virtual class on [weekday] (every day when null), live between [start_time] and [end_time]. */
class VirtualClass(val id: Int, val category: Int, val title: String, val weekday: String?, val start_time: String,
                   val end_time: String, val created_at: String)

class Book(val id: Int, val category: Int, val curriculum: Int, val title: String, val has_file: Boolean)

/** [target]: 1 lesson, 2 quiz, 3 homework, 4 virtual class; [item] the linked one, if any. */
class Notification(val id: Int, val user: Int, val from: Int, val target: Int, val item: Int?, val message: String,
                   val date: String)

class Message(val id: Int, val from: Int, val to: Int, val text: String, val created_at: String, var read: Boolean)

class LmsData(val schools: List<School>, val users: MutableList<User>, val categories: MutableList<Category>,
              val curriculums: List<Curriculum>, val timetable: Map<String, List<Int>>, val items: List<Item>,
              val virtual_classes: List<VirtualClass>, val books: MutableList<Book>, val notifications: List<Notification>,
              val messages: MutableList<Message>)
