// Stand-in for the Android device the app runs on (Robolectric plays the phone): launches the app from its launcher
// intent, starts the activities the app asks for, runs the main looper, and reads what the screen shows.
package com.obratix.lms.stub

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

object Device {
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val stopped = HashSet<ActivityController<out Activity>>()

    /** Intents for other apps (browser, dialer, calendar...), which this device does not run. */
    val external = ArrayList<Intent>()

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The activity in front, if any. */
    val front: Activity? get() = stack.lastOrNull()?.get()

    /** Starts the app as the launcher does. */
    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** Starts the activity [intent] names in front of the others, which stop. */
    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        stack.lastOrNull()?.let { if (!it.get().isFinishing && stopped.add(it)) it.pause().stop() }
        val controller = Robolectric.buildActivity(type, intent).setup()
        stack.add(controller)
        return controller.get()
    }

    /** Runs the main looper, starting what the app starts and closing what it finishes, until [done] holds. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            step()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
    }

    /** Runs until nothing has happened for a while (replies and images arrive on other threads). */
    fun settle(quietMs: Long = 400) {
        var quietSince = System.currentTimeMillis()
        waitFor(15_000) {
            if (!shadowOf(Looper.getMainLooper()).isIdle || stack.any { it.get().isFinishing }) quietSince = System.currentTimeMillis()
            System.currentTimeMillis() - quietSince > quietMs
        }
        step()
    }

    /** Back: the front activity handles it as the back key. */
    fun back() {
        front?.onBackPressed()
        settle()
    }

    private fun step() {
        shadowOf(Looper.getMainLooper()).idle()
        var intent = shadowOf(app).nextStartedActivity
        while (intent != null) {
            if (intent.component == null) external.add(intent) else start(intent)
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(app).nextStartedActivity
        }
        val finished = stack.filter { it.get().isFinishing }
        if (finished.isNotEmpty()) {
            stack.removeAll(finished)
            finished.forEach { if (!stopped.remove(it)) it.pause().stop(); it.destroy() }
            stack.lastOrNull()?.let { if (stopped.remove(it)) it.restart().resume() }
        }
    }

    /** The texts the screen shows, top to bottom. */
    fun texts(activity: Activity? = front): List<String> {
        val out = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        activity?.window?.decorView?.let { walk(it) }
        return out
    }

    /** Closes every activity, as when the app is swiped away (once the replies on their way have arrived). */
    fun shutdown() {
        settle()
        stack.reversed().forEach { runCatching { if (!stopped.contains(it)) it.pause().stop(); it.destroy() } }
        stack.clear()
        stopped.clear()
        external.clear()
        while (shadowOf(app).nextStartedActivity != null) Unit
    }
}

/**
 * Robolectric, plus the part of a process start it leaves out by default: creating the content providers the
 * manifest declares (Picasso's, Firebase's) before Application.onCreate, as Android does.
 */
class DeviceRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
