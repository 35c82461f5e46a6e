/*
 * Helpers shared by the tests. They give access to the application, the Room dao, the reminders
 * AlarmManager holds by key, main-looper draining and a polling wait.
 */
package com.elsatix.matimaticalarm

import android.app.AlarmManager
import android.app.Application
import android.os.Looper
import androidx.room.Room
import com.elsatix.matimaticalarm.DB.AppDatabase
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Must equal the private WEEK in ServiceForRemind for the trigger and interval assertions.
 */
const val WEEK = 7 * 24 * 60 * 60 * 1000L

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Builds a new database handle on each call. Main-thread queries are allowed so that tests can
 * read on their own thread.
 */
fun dao() = Room.databaseBuilder(app, AppDatabase::class.java, "database")
    .allowMainThreadQueries().build().alarmDao()

/** The reminders in AlarmManager, by key. */
fun reminders() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    .associateBy { shadowOf(it.operation).savedIntent.action!! }

/**
 * Runs everything queued on the main looper.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The app works on worker threads: polls until check holds. */
fun waitFor(check: () -> Boolean) {
    // Waits up to 10 seconds, checking every 20 ms.
    val end = System.currentTimeMillis() + 10_000
    while (!check()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
