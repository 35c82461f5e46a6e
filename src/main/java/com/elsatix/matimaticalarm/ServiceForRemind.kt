package com.elsatix.matimaticalarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.IBinder
import com.elsatix.matimaticalarm.openAlarmPart.OpenAlarmActivity

/**
 * Started by a reminder: plays the alarm ringtone and opens the alarm screen with the reminder's
 * level. Its companion sets and cancels the weekly reminders, one per key.
 */
class ServiceForRemind : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopRingtone()
        ringtone = RingtoneManager.getRingtone(
            this,
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        )
        ringtone?.play()
        startActivity(
            Intent(this, OpenAlarmActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("level", intent?.getIntExtra("level", 1) ?: 1)
        )
        return START_NOT_STICKY
    }

    companion object {
        private const val WEEK = 7 * 24 * 60 * 60 * 1000L
        var ringtone: Ringtone? = null
            private set

        /**
         * Repeats weekly from time, moved on by whole weeks until it lies in the future.
         */
        fun setServiceAlarm(context: Context, key: String, time: Long, level: Int) {
            var trigger = time
            while (trigger <= System.currentTimeMillis()) {
                trigger += WEEK
            }
            alarmManager(context).setRepeating(
                AlarmManager.RTC_WAKEUP, trigger, WEEK, pendingIntent(context, key, level)
            )
        }

        fun onAlarm(context: Context, key: String, time: Long, level: Int) =
            setServiceAlarm(context, key, time, level)

        fun offAlarm(context: Context, key: String, time: Long, level: Int) =
            alarmManager(context).cancel(pendingIntent(context, key, level))

        fun stopRingtone() {
            ringtone?.stop()
            ringtone = null
        }

        private fun alarmManager(context: Context) =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // The key as the intent's action gives each reminder its own PendingIntent.
        private fun pendingIntent(context: Context, key: String, level: Int): PendingIntent =
            PendingIntent.getService(
                context,
                0,
                Intent(context, ServiceForRemind::class.java).setAction(key).putExtra("level", level),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
    }
}
