/*
 * Keeps the signed-in user's profile in a one-row SQLite table and clears WebView cookies.
 * createLoginSession wipes the table and inserts the profile. checkLogin and isLoggedIn treat any
 * stored row as a live session. getUserDetails and getLanguage read that row back into a
 * UserConfig or a language code. logoutUser deletes the row and opens the login screen. The same
 * column-name fields build the schema in onCreate and every query, so the two must stay in step.
 */
package com.obratix.lms.app.Helper

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.obratix.lms.app.login.login
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig

class SessionManager(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Every query and the schema use this name, so renaming it points the helper at a new, empty
     * table.
     */
    private val TABLE_NAME = "loginAppObratix"

    private val IS_LOGIN = "IsLoggedIn"
    val trueWord = "true"

    /**
     * These strings are both the column names created in onCreate and the names used in queries;
     * renaming one after the table exists needs a DATABASE_VERSION bump so onUpgrade rebuilds the
     * table.
     */
    var KEY_ID = "id"
    var key_uname = "uname"
    var key_subscribe = "subscribe"
    var key_country = "country"
    var key_fullname = "fullname"
    var key_userid = "userid"
    var key_avatar = "avatar"
    var key_gender = "gender"
    var key_email = "email"
    var key_lang = "langUI"
    var key_AccountType = "AccountType"
    var key_IS_LOGIN = "IS_LOGIN"
    var key_AUTH = "auth"
    var key_LEVEL = "level"
    var key_UTYPE = "utype"
    var key_PHONE = "phone"
    var key_BIRTHDAY = "birthday"
    var key_DOMAIN = "domain"
    var key_classNum = "classNum"

    var context: Context? = context

    /**
     * Deleting first means each call replaces the previous profile, so the table holds only the
     * row inserted here; AccountType is stored as an empty string and IS_LOGIN as "false".
     */
    fun createLoginSession(userConfig: UserConfig) {
        val db = this.writableDatabase
        db.delete(TABLE_NAME, null, null)

        val values = ContentValues()
        values.put(key_uname, userConfig.uname)
        values.put(key_subscribe, userConfig.subscribe)
        values.put(key_country, userConfig.country)
        values.put(key_fullname, userConfig.fullname)
        values.put(key_userid, userConfig.userid)
        values.put(key_avatar, userConfig.avatar)
        values.put(key_gender, userConfig.gender)
        values.put(key_lang, userConfig.langUI)
        values.put(key_email, userConfig.email)
        values.put(key_AccountType, "")
        values.put(key_AUTH, userConfig.auth_token)
        values.put(key_LEVEL, userConfig.level)
        values.put(key_UTYPE, userConfig.utype)
        values.put(key_BIRTHDAY, userConfig.birthday)
        values.put(key_PHONE, userConfig.phone)
        values.put(key_DOMAIN, userConfig.domain)
        values.put(key_classNum, userConfig.classNum)
        values.put(key_IS_LOGIN, "false")


        db.insert(TABLE_NAME, null, values)
        db.close()

    }


    /**
     * The UPDATE has no WHERE clause, so it rewrites langUI on every row; with no stored row
     * nothing changes and getLanguage keeps returning "en".
     */
    fun savelanguage(lang: String) {
        Log.w("savelang :", lang)
        val db = this.writableDatabase
        val query = "UPDATE " + TABLE_NAME + " SET langUI = ?"
        db.execSQL(query, arrayOf<Any?>(lang))

        Log.w("savelang done :", lang)

    }

    /**
     * Only the presence of a row decides the outcome, and the IS_LOGIN column is never read; the
     * callback runs synchronously, before the cursor and database are closed.
     */
    fun checkLogin(result: SessionLoginCallBack) {

        val db = this.writableDatabase
        val selectQuery = "SELECT  * FROM $TABLE_NAME"

        val cursor = db.rawQuery(selectQuery, null)

        if (cursor.moveToFirst()) {
            result.didLoginSuccess()

        } else {
            result.didLoginFail()
        }

        cursor.close()
        db.close()
    }


    /**
     * Columns are read by their position in this SELECT list, not their table order; for example,
     * index 17 is classNum and 18 is domain. A null column leaves the UserConfig default in place.
     * Any exception is swallowed and returns whatever was filled so far.
     */
    fun getUserDetails(): UserConfig {
        var userConfig = UserConfig()

        var db = this.readableDatabase

        val selectQuery =
            "SELECT  $KEY_ID,$key_uname,$key_subscribe,$key_country,$key_fullname,$key_userid,$key_avatar,$key_gender,$key_lang" +
                    ",$key_AccountType,$key_email,$key_IS_LOGIN,$key_AUTH,$key_LEVEL,$key_UTYPE,$key_PHONE,$key_BIRTHDAY,$key_classNum,$key_DOMAIN" +
                    " FROM $TABLE_NAME"
        val cursor = db.rawQuery(selectQuery, null)
        try {
            if (cursor.moveToFirst()) {
                while (true) {

                    // Index 0 is the id column; because the assignments run in order, index 5
                    // (userid) later replaces this value whenever it is non-null.
                    if (cursor != null && cursor.getString(0) != null)
                        userConfig.userid = cursor.getString(0)

                    if (cursor != null && cursor.getString(1) != null)
                        userConfig.uname = cursor.getString(1)


                    if (cursor != null && cursor.getString(2) != null)
                        userConfig.subscribe = cursor.getString(2)


                    if (cursor != null && cursor.getString(3) != null)
                        userConfig.country = cursor.getString(3)

                    if (cursor != null && cursor.getString(4) != null)
                        userConfig.fullname = cursor.getString(4)


                    if (cursor != null && cursor.getString(5) != null)
                        userConfig.userid = cursor.getString(5)


                    if (cursor != null && cursor.getString(6) != null)
                        userConfig.avatar = cursor.getString(6)

                    if (cursor != null && cursor.getString(7) != null)
                        userConfig.gender = cursor.getString(7)


                    if (cursor != null && cursor.getString(8) != null)
                        userConfig.langUI = cursor.getString(8)

                    // Index 9 is AccountType, written into utype; index 14 (utype) then replaces
                    // it whenever it is non-null.
                    if (cursor != null && cursor.getString(9) != null)
                        userConfig.utype = cursor.getString(9)

                    if (cursor != null && cursor.getString(10) != null)
                        userConfig.email = cursor.getString(10)

                    // The IS_LOGIN value at index 11 is read but not stored anywhere.
                    if (cursor != null && cursor.getString(11) != null) {
                        cursor.getString(11)
                    }

                    if (cursor != null && cursor.getString(12) != null)
                        userConfig.auth_token = cursor.getString(12)

                    if (cursor != null && cursor.getString(13) != null)
                        userConfig.level = cursor.getString(13)

                    if (cursor != null && cursor.getString(14) != null)
                        userConfig.utype = cursor.getString(14)

                    if (cursor != null && cursor.getString(15) != null)
                        userConfig.phone = cursor.getString(15)

                    if (cursor != null && cursor.getString(16) != null)
                        userConfig.birthday = cursor.getString(16)

                    if (cursor != null && cursor.getString(17) != null)
                        userConfig.classNum = cursor.getString(17)


                    if (cursor != null && cursor.getString(18) != null)
                        userConfig.domain = cursor.getString(18)



                    // Later rows would overwrite earlier ones, but createLoginSession leaves only
                    // one row. The finally block also closes the cursor when the table is empty or
                    // an exception ends the loop.
                    if (!cursor.moveToNext()) {
                        cursor.close()
                        db.close()
                        break
                    }
                }
            }
        } catch (e: Exception) {

        } finally {
            cursor.close()
        }
        return userConfig
    }


    /**
     * After the delete, isLoggedIn and checkLogin report logged out. The shared userConfig is
     * reset to a fresh UserConfig.
     */
    fun logoutUser() {
        try {

            val db = this.writableDatabase
            db.delete(TABLE_NAME, null, null)
            userConfig = UserConfig()


            // setFlags replaces the flags added just before, so the intent carries only
            // FLAG_ACTIVITY_NEW_TASK.
            val mainIntent = Intent(this.context, login::class.java)

            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // The context must be an Activity for the cast below; otherwise the login screen is
            // already started, and the cast exception is swallowed without finishing anything.
            this.context!!.startActivity(mainIntent)
            (this.context as Activity).finish()
        } catch (e: Exception) {

        }
    }

    /**
     * This returns the same row-presence test as checkLogin, as a Boolean instead of a callback.
     */
    fun isLoggedIn(): Boolean {
        var login = false


        val db = this.writableDatabase
        val selectQuery = "SELECT  * FROM $TABLE_NAME"

        val cursor = db.rawQuery(selectQuery, null)

        if (cursor.moveToFirst()) {
            login = true

        }

        cursor.close()
        db.close()

        return login
    }


    /**
     * Uses SELECT *, so index 8 follows onCreate's column order: id 0, uname 1 through gender 7,
     * then langUI 8. No row, a null value or any error leaves "en".
     */
    fun getLanguage(): String {
        var lng = "en"
        try {
            val db = this.writableDatabase
            val selectQuery = "SELECT  * FROM $TABLE_NAME"
            val cursor = db.rawQuery(selectQuery, null)
            if (cursor.moveToFirst() && cursor.getString(8) != null)
                lng = cursor.getString(8)

            cursor.close()
            db.close()

            Log.w("load language done :", lng)
        } catch (ex: Exception) {
            Log.w("load language error :", ex.toString())
        }
        return lng
    }


    /**
     * getLanguage depends on langUI staying the ninth column here (index 8); inserting a column
     * before it shifts that index.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        val CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                key_uname + " TEXT," +
                key_subscribe + " TEXT," +
                key_country + " TEXT," +
                key_fullname + " TEXT," +
                key_userid + " TEXT," +
                key_avatar + " TEXT," +
                key_gender + " TEXT," +
                key_lang + " TEXT," +
                key_AccountType + " TEXT," +
                key_email + " TEXT," +
                key_AUTH + " TEXT," +
                key_LEVEL + " TEXT," +
                key_UTYPE + " TEXT," +
                key_BIRTHDAY + " TEXT," +
                key_PHONE + " TEXT," +
                key_IS_LOGIN + " TEXT," +
                key_DOMAIN + " TEXT," +
                key_classNum + " TEXT" + ")"

        db!!.execSQL(CREATE_TABLE)
    }

    /**
     * Any version change drops the stored profile, so users are signed out after an upgrade.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Drop older table if existed
        db!!.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")

        // Create tables again
        onCreate(db)
    }


    companion object {
        private var DATABASE_NAME = "loginAppDataBaseObratix"

        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on the next database open.
         */
        private var DATABASE_VERSION = 5
    }


}

/**
 * On API 22 and later, removal is asynchronous with a null callback, and flush persists the
 * cleared store. Older releases clear all cookies and session cookies between startSync and
 * stopSync, then sync to write the change.
 */
fun ClearCookies(context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    } else {
        val cookieSyncMngr = CookieSyncManager.createInstance(context)
        cookieSyncMngr.startSync()
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
        cookieManager.removeSessionCookie()
        cookieSyncMngr.stopSync()
        cookieSyncMngr.sync()
    }
}
