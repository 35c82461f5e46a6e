/*
 * Re-arms stored alarms when the receiver fires. On a background thread it opens the Room database
 * and keeps only the active rows. For each weekday flagged in an alarm's days array, it passes
 * ServiceForRemind.onAlarm a key made of the id and day index, a time shifted onto that weekday,
 * and the level. It closes the database afterwards.
 */
package com.elsatix.matimaticalarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.room.Room
import com.elsatix.matimaticalarm.DB.AppDatabase
import java.util.Calendar
import kotlin.concurrent.thread

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Re-arms each selected weekday of every active alarm, with the keys and times the
        // list's switch uses.
        thread {
            // Room rejects queries on the main thread by default, hence the thread; this instance
            // lives only for this pass.
            val db = Room.databaseBuilder(context, AppDatabase::class.java, "database").build()
            for (alarm in db.alarmDao().getAll().filter { it.isActive }) {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = alarm.time
                // Monday = 1 .. Sunday = 7
                val today = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
                for ((i, day) in alarm.days.withIndex()) {
                    if (day) {
                        // The shift moves the stored time to day i, so a Wednesday alarm (today 3)
                        // scheduled for i = 0 fires two days earlier.
                        ServiceForRemind.onAlarm(
                            context,
                            "${alarm.id}_${i}",
                            alarm.time - (today - i - 1) * 24 * 60 * 60 * 1000,
                            alarm.level
                        )
                    }
                }
            }
            db.close()
        }
    }
}
