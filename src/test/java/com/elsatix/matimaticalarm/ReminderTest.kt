/*
 * Calls ServiceForRemind's companion directly and reads the result from AlarmManager. The second
 * test shows the boot broadcast re-arming reminders from stored alarms.
 */
package com.elsatix.matimaticalarm

import android.content.Intent
import com.elsatix.matimaticalarm.DB.Alarm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val hour = 60 * 60 * 1000L

    @Test
    fun aPastTimeMovesOnByWholeWeeksAndEachKeyHasItsOwnReminder() {
        val now = System.currentTimeMillis()
        // now - 2W - 1h is pushed forward three weeks, to now + W - 1h, the first value past now.
        ServiceForRemind.setServiceAlarm(app, "1_0", now - 2 * WEEK - hour, 1)
        ServiceForRemind.setServiceAlarm(app, "1_1", now + hour, 2)
        // The same key gives the same PendingIntent, so this replaces the now + 1h reminder
        // instead of adding one.
        ServiceForRemind.setServiceAlarm(app, "1_1", now + 2 * hour, 3)
        assertEquals(now + WEEK - hour, reminders().getValue("1_0").triggerAtMs)
        assertEquals(now + 2 * hour, reminders().getValue("1_1").triggerAtMs)
        // Cancelling matches by key alone. The time and level passed here do not change which
        // reminder goes.
        ServiceForRemind.offAlarm(app, "1_0", now, 1)
        assertEquals(setOf("1_1"), reminders().keys)
        ServiceForRemind.onAlarm(app, "1_0", now + hour, 1)
        assertEquals(setOf("1_0", "1_1"), reminders().keys)
    }

    @Test
    fun bootReArmsOnlyActiveAlarms() {
        val days = arrayOf(true, false, true, false, false, false, false)
        // Only the second alarm, whose last argument is true, should be re-armed. Its days mark
        // indexes 0 and 2.
        dao().insert(Alarm(1, System.currentTimeMillis(), days, false))
        val active = dao().insert(Alarm(2, System.currentTimeMillis(), days, true))
        // The boot work finishes off the test thread, hence idle() and then polling.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        waitFor { reminders().size == 2 }
        assertEquals(setOf("${active}_0", "${active}_2"), reminders().keys)
        assertTrue(reminders().values.all { it.triggerAtMs > System.currentTimeMillis() })
    }
}
