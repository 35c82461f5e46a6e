/*
 * Saves a new alarm and schedules one reminder per selected weekday. insert runs on a worker
 * thread: it writes the Alarm through a short-lived Room database to get its row id, maps the
 * alarm time's weekday to Monday = 1, then calls ServiceForRemind.setServiceAlarm for each true
 * entry in days.
 */
package com.elsatix.matimaticalarm.createAlarmPart.createAlarm

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.room.Room
import com.elsatix.matimaticalarm.DB.Alarm
import com.elsatix.matimaticalarm.DB.AppDatabase
import com.elsatix.matimaticalarm.ServiceForRemind
import java.util.Calendar
import kotlin.concurrent.thread

class CreateAlarmViewModel : ViewModel() {
    fun insert(
        context: Context,
        level: Int,
        time: Long,
        days: Array<Boolean>
    ) {
        thread {
            //вставка в бд
            val alarm = Alarm(level, time, days, true)
            val db =
                Room.databaseBuilder(context, AppDatabase::class.java, "database")
                    .build()
            // The returned row id becomes part of each reminder key, so the insert must finish
            // before any scheduling.
            val id: Long = db.alarmDao().insert(alarm)
            db.close()

            val calendar: Calendar = Calendar.getInstance()

            calendar.timeInMillis = time

            var today = 0

            // Calendar's day of week mapped to Monday = 1 .. Sunday = 7
            when (calendar.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> today = 7
                Calendar.MONDAY -> today = 1
                Calendar.TUESDAY -> today = 2
                Calendar.WEDNESDAY -> today = 3
                Calendar.THURSDAY -> today = 4
                Calendar.FRIDAY -> today = 5
                Calendar.SATURDAY -> today = 6
            }

            for ((index, day) in days.withIndex()) {
                Log.d("ERROR -", "day - " + day + ", index - " + index + ", today - " + today)
                if (day) {
                    // The key is "id_index". The shift moves time to weekday index + 1 of the same
                    // week: for a Wednesday time (today = 3), index 0 subtracts (3 - 0 - 1) = 2
                    // days, giving Monday, and index 4 adds one day, giving Friday.
                    ServiceForRemind.setServiceAlarm(
                        context,
                        "${id}_${index}",
                        time - (today - index - 1) * 24 * 60 * 60 * 1000,
                        level
                    )
                }
            }
        }
    }
}
