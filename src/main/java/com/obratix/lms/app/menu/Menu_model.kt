/*
 * Holds one menu entry's text, icon resource id and type string.
 */
package com.obratix.lms.app.menu

class Menu_model(var txt:String ,var icon:Int ,var type:String)
