/*
 * Sets up process-wide behavior when the app starts: it registers itself for activity lifecycle
 * callbacks, forces portrait orientation on each activity as it is created, and logs the other
 * lifecycle transitions through Timber. onCreate also logs one analytics event and then starts
 * Koin with four dependency modules, so injected dependencies are available once onCreate returns.
 */
package com.obratix.lms.app.application

import android.app.Activity
import android.app.Application
import android.content.pm.ActivityInfo
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.obratix.lms.app.dependencyInjection.localeHelperModule
import com.obratix.lms.app.dependencyInjection.networkModule
import com.obratix.lms.app.dependencyInjection.preferencesModule
import com.obratix.lms.app.dependencyInjection.viewModelModule

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

import timber.log.Timber

class MyApplication : Application(), Application.ActivityLifecycleCallbacks{

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    override fun onActivityPaused(activity: Activity) {
        Timber.d("Paused")
    }

    override fun onActivityResumed(activity: Activity) {
        Timber.d("Resumed")

    }

    override fun onActivityStarted(activity: Activity) {
        Timber.d("Started")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Timber.d("Destroyed")
    }

    override fun onActivityStopped(activity: Activity) {
        Timber.d("Stopped")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Because this runs for every activity as it is created, no activity needs to request
        // portrait itself.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onCreate() {
        super.onCreate()
        Timber.d("Create")
       // Registered here, before any activity exists, so onActivityCreated reaches every activity.
       this.registerActivityLifecycleCallbacks(this)
        firebaseAnalytics = Firebase.analytics
        var mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"test")
        // Fires on each process start and uses the item-name parameter key as the event name.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Param.ITEM_NAME,bundle)

        // start Koin!
        startKoin {
            // Android context
            androidLogger(Level.ERROR)
            // Gives Koin the application context for modules that need one.
            androidContext(this@MyApplication)
            // modules
            modules(
                listOf(preferencesModule, localeHelperModule, networkModule,viewModelModule))
        }

    }
}
