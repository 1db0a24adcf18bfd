/*
 * Declares Koin dependency modules; only contextModule registers anything, and the other four
 * modules are empty.
 */
package com.obratix.lms.app.dependencyInjection

import androidx.appcompat.app.AppCompatActivity
import org.koin.dsl.module

fun contextModule(context: AppCompatActivity) = module {
    // With override = true, this can replace an activity definition already registered.
    single(override = true){context}
}

val networkModule = module {

}
val preferencesModule = module {
}
val localeHelperModule = module {

}
val viewModelModule = module {

}
