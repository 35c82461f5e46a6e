/*
 * Drives MainActivity under Robolectric the way a user would, then checks three places: the alarms
 * stored through dao(), the reminders in AlarmManager through reminders(), and the rows shown in
 * the list. JUnit builds a new instance for each test, so each test starts on a freshly set-up
 * activity. Saving and list updates finish on other threads, so the tests poll with waitFor and
 * often call idle() inside the check, which delivers main-looper work before the condition is read
 * again.
 */
package com.elsatix.matimaticalarm

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.elsatix.matimaticalarm.createAlarmPart.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmListTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * These are getters, so every use reads again and, after controller.recreate(), sees the new
     * activity and its views.
     */
    private val activity get() = controller.get()
    private val list get() = activity.findViewById<RecyclerView>(R.id.list)
    /**
     * The id of the navigation destination that nav_host is currently showing. The !! makes the
     * test fail if there is none.
     */
    private val destination get() = Navigation.findNavController(activity, R.id.nav_host).currentDestination!!.id
    /**
     * The index maps to a weekday button. The assertions below pair index 0 with Monday and index
     * 2 with Wednesday.
     */
    private val days = intArrayOf(R.id.day_1, R.id.day_2, R.id.day_3, R.id.day_4, R.id.day_5, R.id.day_6, R.id.day_7)

    /**
     * idle() runs the main-looper work the click posted, such as navigation or opening a dialog,
     * before the next step looks at the screen.
     */
    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Returns null when that row is not laid out, and the !! then fails the test at this point.
     */
    private fun row(position: Int, id: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id)

    /** Fills the create screen as a user does and saves; dayIndexes count from Monday = 0. */
    private fun create(complexity: Int, hour: Int, minute: Int, vararg dayIndexes: Int) {
        click(R.id.fab)
        click(complexity)
        // The time field opens a TimePickerDialog. The dialog is fetched as the latest shown one
        // and confirmed with its positive button.
        click(R.id.fr_new_alarm_time)
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        dayIndexes.forEach { click(days[it]) }
        // The row count before saving lets the wait below detect the new row even when earlier
        // alarms are already stored.
        val stored = dao().getAll().size
        activity.findViewById<TextView>(R.id.save).performClick()
        // The count of reminders includes earlier alarms, hence >=. The wait ends once at least as
        // many reminders as chosen days exist and the table has grown by a row.
        waitFor { reminders().size >= dayIndexes.size && dao().getAll().size > stored }
    }

    @Test
    fun startsOnTheEmptyListAndBackClosesIt() {
        assertEquals(R.id.listFragment, destination)
        assertEquals(0, list.adapter!!.itemCount)
        // Back on the start destination finishes the activity instead of navigating.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun createdAlarmsAreStoredScheduledAndListed() {
        // Level 2 at 07:30 on indexes 0 and 2. The second call below picks all seven days.
        create(R.id.complexity_2, 7, 30, 0, 2)
        waitFor { idle(); list.adapter!!.itemCount == 1 }
        create(R.id.complexity_3, 22, 5, 0, 1, 2, 3, 4, 5, 6)
        waitFor { idle(); list.adapter!!.itemCount == 2 }
        assertEquals(R.id.listFragment, destination)
        // Row 0 is the first alarm created, with its time zero-padded in the "HH : mm" form.
        assertEquals("07 : 30", row(0, R.id.item_list_time).text)
        assertEquals("ПН, СР", row(0, R.id.item_list_days).text)
        assertEquals("средний", row(0, R.id.item_list_level).text)
        assertEquals(app.getColor(R.color.color_complexity_2), row(0, R.id.item_list_level).currentTextColor)
        assertEquals("22 : 05", row(1, R.id.item_list_time).text)
        assertEquals("каждый день", row(1, R.id.item_list_days).text)
        assertEquals("сложный", row(1, R.id.item_list_level).text)
        // One weekly reminder per weekday, keyed "<id>_<index>", on that weekday in the coming week
        val first = dao().getAll()[0].id
        assertEquals(setOf("${first}_0", "${first}_2"), reminders().keys.filter { it.startsWith("${first}_") }.toSet())
        // 2 reminders for the first alarm plus 7 for the every-day alarm.
        assertEquals(9, reminders().size)
        for ((key, weekday) in listOf("${first}_0" to Calendar.MONDAY, "${first}_2" to Calendar.WEDNESDAY)) {
            val reminder = reminders().getValue(key)
            val at = Calendar.getInstance().apply { timeInMillis = reminder.triggerAtMs }
            assertEquals(weekday, at.get(Calendar.DAY_OF_WEEK))
            assertEquals(7, at.get(Calendar.HOUR_OF_DAY))
            assertEquals(30, at.get(Calendar.MINUTE))
            // The trigger lies within the coming week, and intervalMs repeats it weekly.
            assertTrue(reminder.triggerAtMs - System.currentTimeMillis() in 0..WEEK)
            assertEquals(WEEK, reminder.intervalMs)
        }
    }

    @Test
    fun createScreenMarksTheLevelAndSavesNothingWithoutADay() {
        click(R.id.fab)
        click(R.id.complexity_3)
        assertEquals("36 / 3 = ?", activity.findViewById<TextView>(R.id.mat_example).text)
        assertEquals(0xFFFFFFFF.toInt(), activity.findViewById<TextView>(R.id.complexity_3).currentTextColor)
        assertEquals(0xFF888888.toInt(), activity.findViewById<TextView>(R.id.complexity_1).currentTextColor)
        // Tapping the same day twice leaves no day chosen, so saving shows a toast and stays on
        // createAlarm.
        click(R.id.day_2)
        click(R.id.day_2)
        click(R.id.save)
        assertEquals("Выберите день/дни", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.createAlarm, destination)
        click(R.id.arrow_back)
        assertEquals(R.id.listFragment, destination)
        // Leaving with arrow_back must store nothing.
        assertTrue(dao().getAll().isEmpty())
    }

    @Test
    fun switchCancelsAndRestoresTheReminders() {
        create(R.id.complexity_1, 6, 0, 0, 2)
        waitFor { idle(); list.adapter!!.itemCount == 1 }
        // Turning the switch off cancels both reminders and stores the alarm as inactive.
        row(0, R.id.switch_activate).performClick()
        waitFor { reminders().isEmpty() && !dao().getAll()[0].isActive }
        // After recreation the unchecked switch must come from the stored alarm, not from kept
        // view state.
        controller.recreate()
        waitFor { idle(); list.adapter!!.itemCount == 1 }
        assertFalse((row(0, R.id.switch_activate) as Switch).isChecked)
        row(0, R.id.switch_activate).performClick()
        // Switching back on arms one reminder for each of the two days again.
        waitFor { reminders().size == 2 && dao().getAll()[0].isActive }
    }
}
