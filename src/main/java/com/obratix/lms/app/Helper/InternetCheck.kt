/*
 * Tests network reachability by opening a TCP socket on a background thread, then reports the
 * result to the Consumer on the main thread. The constructor starts the task itself, and an
 * AsyncTask runs only once, so each check needs a new instance.
 */
package com.obratix.lms.app.Helper

import android.os.AsyncTask
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

class InternetCheck(private val mConsumer: Consumer) : AsyncTask<Void, Void, Boolean>() {
    interface Consumer {
        fun didConnected()
        fun didNotConnected()
    }

    init {
        execute()
    }

    override fun doInBackground(vararg voids: Void): Boolean {
        try {
            val sock = Socket()
            // the host probed is a setting (-Dinternet.check.host / -Dinternet.check.port), 8.8.8.8:53 by default
            val socketAddress = InetSocketAddress(System.getProperty("internet.check.host", "8.8.8.8"),
                Integer.getInteger("internet.check.port", 53))

            // Waits at most 1500 ms; a timeout or refused connection throws IOException and
            // reports false.
            sock.connect(socketAddress, 1500)
            sock.close()

            return true
        } catch (ioe: IOException) {
            return false
        }

    }

    override fun onPostExecute(internet: Boolean?) {
        if (internet == true) {
            mConsumer.didConnected()
        } else if (internet == false) {
            mConsumer.didNotConnected()
        }
    }
}
