/*
 * Follows a reminder from firing to dismissal. The PendingIntent saved in AlarmManager starts
 * ServiceForRemind, which rings and opens OpenAlarmActivity with the level. Moving to the close
 * screen shows an arithmetic example, and the typed answer either warns or stops the ringtone and
 * returns to MainActivity. The example's numbers are parsed out of its text so that the right
 * answer can be computed.
 */
package com.elsatix.matimaticalarm

import android.content.Intent
import android.media.RingtoneManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.elsatix.matimaticalarm.createAlarmPart.MainActivity
import com.elsatix.matimaticalarm.openAlarmPart.OpenAlarmActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class AlarmScreenTest {
    /** The device's alarm sound, as Robolectric's MediaPlayer knows none. */
    @Before
    fun alarmSound() {
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        // MediaInfo(1000, 0) gives the sound a 1000 ms duration and no preparation delay, so
        // Ringtone.play() finds a playable source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(1000, 0))
    }

    /**
     * Starts the alarm screen directly with a level, without going through the service.
     */
    private fun open(level: Int) = Robolectric.buildActivity(
        OpenAlarmActivity::class.java, Intent(app, OpenAlarmActivity::class.java).putExtra("level", level)
    ).setup().get()

    private fun answer(activity: OpenAlarmActivity, text: String): TextView {
        val field = activity.findViewById<EditText>(R.id.fr_close_alarm_answer)
        field.setText(text)
        // The answer is submitted through the keyboard's done action, not a button. The returned
        // view is the warning that reports the result.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        return activity.findViewById(R.id.fr_close_alarm_warning)
    }

    /**
     * Every run of digits as an int, in order. For "12 * 3 =" this gives [12, 3]. A minus sign is
     * not captured.
     */
    private fun numbers(example: String) = Regex("\\d+").findAll(example).map { it.value.toInt() }.toList()

    private fun toClose(activity: OpenAlarmActivity): String {
        // idle() lets the navigation to the close screen complete before its example is read.
        activity.findViewById<View>(R.id.navigate_to_close_alarm).performClick()
        idle()
        return activity.findViewById<TextView>(R.id.fr_close_alarm_mat_example).text.toString()
    }

    @Test
    fun firedReminderRingsAndOpensTheAlarmScreen() {
        // Key "4_0", level 3, due one second from now.
        ServiceForRemind.setServiceAlarm(app, "4_0", System.currentTimeMillis() + 1000, 3)
        // The intent wrapped by the PendingIntent, carrying action "4_0" and level 3, is what
        // AlarmManager would deliver.
        val fired = shadowOf(reminders().getValue("4_0").operation).savedIntent
        // startCommand(0, 1) passes flags 0 and startId 1 into onStartCommand.
        Robolectric.buildService(ServiceForRemind::class.java, fired).create().startCommand(0, 1)
        assertNotNull(ServiceForRemind.ringtone)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(OpenAlarmActivity::class.java.name, started.component!!.className)
        assertEquals(3, started.getIntExtra("level", 0))
        val activity = Robolectric.buildActivity(OpenAlarmActivity::class.java, started).setup().get()
        assertEquals(
            SimpleDateFormat("HH : mm").format(System.currentTimeMillis()),
            activity.findViewById<TextView>(R.id.fr_open_alarm_time).text
        )
        // Level 3 asks a multiplication.
        assertTrue(toClose(activity).matches(Regex("\\d+ \\* \\d+ =")))
    }

    @Test
    fun onlyTheRightAnswerStopsTheAlarm() {
        // Started without an intent, the service falls back to level 1. This test only needs the
        // ringtone it creates.
        Robolectric.buildService(ServiceForRemind::class.java).create().startCommand(0, 1)
        val ringtone = ServiceForRemind.ringtone!!
        // Drops the OpenAlarmActivity start queued by the service so that later checks see only
        // starts from the screen.
        shadowOf(app).clearNextStartedActivities()
        val activity = open(3)
        val (a, b) = numbers(toClose(activity))
        // An empty answer, a non-number and a product off by one must all be rejected with the
        // same warning.
        for (wrong in listOf("", "x", "${a * b + 1}")) {
            val warning = answer(activity, wrong)
            assertEquals("Попробуйте еще раз!", warning.text)
            assertEquals(app.getColor(R.color.color_warning_false), warning.currentTextColor)
            assertEquals(View.VISIBLE, warning.visibility)
        }
        // The same Ringtone instance still being held shows that wrong answers did not stop it.
        assertSame(ringtone, ServiceForRemind.ringtone)
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.findViewById<View>(R.id.fr_close_alarm_clear).performClick()
        assertEquals("", activity.findViewById<EditText>(R.id.fr_close_alarm_answer).text.toString())
        // "${a * b}.0" is accepted, so the answer is compared as a number, not as text.
        assertEquals("Совершенно верно!", answer(activity, "${a * b}.0").text)
        assertNull(ServiceForRemind.ringtone)
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TOP takes the user back to the existing list screen.
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun eachLevelAsksItsOwnExample() {
        // Level 1 is addition and level 2 is subtraction. Each level's answer is computed from the
        // parsed numbers.
        for ((level, op) in listOf(1 to "+", 2 to "-")) {
            val activity = open(level)
            val example = toClose(activity)
            assertTrue(example.contains(" $op "))
            val (a, b) = numbers(example)
            val result = if (level == 1) a + b else a - b
            assertEquals("Совершенно верно!", answer(activity, "$result").text)
        }
    }
}
