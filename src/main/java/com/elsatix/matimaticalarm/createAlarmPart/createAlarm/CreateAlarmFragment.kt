/*
 * A screen for creating an alarm: the user picks a difficulty level, a time and days of the week,
 * and the alarm is stored through the view model before returning to the previous screen.
 * onViewCreated binds the views, shows the current time and then wires the listeners. Every click
 * except the back arrow goes to onClick, which dispatches by view id. The level, the seven day
 * flags and the Calendar holding the chosen time are fragment state that is read only when save is
 * pressed. The time picker writes into that Calendar, and generateDays packs the flags in order
 * for the insert call.
 */
package com.elsatix.matimaticalarm.createAlarmPart.createAlarm

import android.app.TimePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.elsatix.matimaticalarm.R
import com.realpacific.clickshrinkeffect.applyClickShrink
import java.util.Calendar

class CreateAlarmFragment: Fragment(), View.OnClickListener {

    private lateinit var navController: NavController
    /**
     * Holds the time to be saved. It starts at the moment the fragment is created, so saving
     * without ever opening the picker stores that instant.
     */
    private val dateAndTime = Calendar.getInstance()

    private lateinit var createAlarmViewModel: CreateAlarmViewModel

    private lateinit var arrowBack: ImageView
    private lateinit var complexity1: TextView
    private lateinit var complexity2: TextView
    private lateinit var complexity3: TextView
    private lateinit var matExample: TextView
    private lateinit var newAlarmTime: TextView
    private lateinit var day1: TextView
    private lateinit var day2: TextView
    private lateinit var day3: TextView
    private lateinit var day4: TextView
    private lateinit var day5: TextView
    private lateinit var day6: TextView
    private lateinit var day7: TextView
    private lateinit var save: TextView

    /**
     * Difficulty passed to insert. It stays 1 until a complexity view is clicked, after which it
     * is 1, 2 or 3.
     */
    private var level = 1

    /**
     * One flag per day view, matching the dayType numbers 1 to 7 used by invertDay. All days start
     * unselected.
     */
    private var isDay1: Boolean = false
    private var isDay2: Boolean = false
    private var isDay3: Boolean = false
    private var isDay4: Boolean = false
    private var isDay5: Boolean = false
    private var isDay6: Boolean = false
    private var isDay7: Boolean = false

    /**
     * Index 0 holds isDay1 and index 6 holds isDay7, matching day_1 through day_7. The array is a
     * snapshot of the flags at the time of the call.
     */
    private fun generateDays(): Array<Boolean> {
        return arrayOf(isDay1, isDay2, isDay3, isDay4, isDay5, isDay6, isDay7)
    }

    /**
     * Only the hour and minute change. The date, seconds and milliseconds stay as they were when
     * the picker was opened. For example, picking 07:30 at 22:15:42 gives today's date at 07:30:42
     * plus the same milliseconds.
     */
    private val timeListener = TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
        dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay)
        dateAndTime.set(Calendar.MINUTE, minute)
        newAlarmTime.text =
            DateUtils.formatDateTime(context, dateAndTime.timeInMillis, DateUtils.FORMAT_SHOW_TIME)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        createAlarmViewModel = ViewModelProviders.of(this).get(CreateAlarmViewModel::class.java)
        return inflater.inflate(R.layout.fragment_new_alarm, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order is required. fillAllFields and setAllListeners use lateinit views that are
        // assigned only in findAllFields, so swapping the calls would throw
        // UninitializedPropertyAccessException.
        findAllFields()
        fillAllFields()
        setAllListeners()
    }

    private fun findAllFields() {
        // requireView succeeds here because onViewCreated runs after onCreateView has returned the
        // inflated view.
        navController = findNavController()
        arrowBack = requireView().findViewById(R.id.arrow_back)
        complexity1 = requireView().findViewById(R.id.complexity_1)
        complexity2 = requireView().findViewById(R.id.complexity_2)
        complexity3 = requireView().findViewById(R.id.complexity_3)
        matExample = requireView().findViewById(R.id.mat_example)
        newAlarmTime = requireView().findViewById(R.id.fr_new_alarm_time)
        day1 = requireView().findViewById(R.id.day_1)
        day2 = requireView().findViewById(R.id.day_2)
        day3 = requireView().findViewById(R.id.day_3)
        day4 = requireView().findViewById(R.id.day_4)
        day5 = requireView().findViewById(R.id.day_5)
        day6 = requireView().findViewById(R.id.day_6)
        day7 = requireView().findViewById(R.id.day_7)
        save = requireView().findViewById(R.id.save)
    }

    private fun fillAllFields() {
        newAlarmTime.applyClickShrink()
        save.applyClickShrink()
        // Shows the initial time so the label is filled before the picker is ever used.
        newAlarmTime.text =
            DateUtils.formatDateTime(context, dateAndTime.timeInMillis, DateUtils.FORMAT_SHOW_TIME)
    }

    private fun setAllListeners() {
        // Leaving by the back arrow pops the screen without saving, and all selections are
        // dropped.
        arrowBack.setOnClickListener {
            navController.popBackStack()
        }
        // The fragment itself is the listener for these views; onClick tells the sources apart by
        // view id.
        complexity1.setOnClickListener(this)
        complexity2.setOnClickListener(this)
        complexity3.setOnClickListener(this)
        day1.setOnClickListener(this)
        day2.setOnClickListener(this)
        day3.setOnClickListener(this)
        day4.setOnClickListener(this)
        day5.setOnClickListener(this)
        day6.setOnClickListener(this)
        day7.setOnClickListener(this)
        newAlarmTime.setOnClickListener(this)
        save.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Each complexity branch highlights its own view with a level-specific background and
            // white text, and resets the other two to the neutral background and grey text. It
            // then shows a sample problem for that level and sets level. Only one level looks
            // selected at a time.
            R.id.complexity_1 -> {
                complexity1.setBackgroundResource(R.drawable.background_complexity_1)
                complexity1.setTextColor(Color.parseColor("#FFFFFF"))
                complexity2.setBackgroundResource(R.drawable.background_complexity)
                complexity2.setTextColor(Color.parseColor("#888888"))
                complexity3.setBackgroundResource(R.drawable.background_complexity)
                complexity3.setTextColor(Color.parseColor("#888888"))
                matExample.text = "12 + 34 = ?"
                level = 1
            }
            R.id.complexity_2 -> {
                complexity2.setBackgroundResource(R.drawable.background_complexity_2)
                complexity2.setTextColor(Color.parseColor("#FFFFFF"))
                complexity1.setBackgroundResource(R.drawable.background_complexity)
                complexity1.setTextColor(Color.parseColor("#888888"))
                complexity3.setBackgroundResource(R.drawable.background_complexity)
                complexity3.setTextColor(Color.parseColor("#888888"))
                matExample.text = "5 * 11 = ?"
                level = 2
            }
            R.id.complexity_3 -> {
                complexity3.setBackgroundResource(R.drawable.background_complexity_3)
                complexity3.setTextColor(Color.parseColor("#FFFFFF"))
                complexity1.setBackgroundResource(R.drawable.background_complexity)
                complexity1.setTextColor(Color.parseColor("#888888"))
                complexity2.setBackgroundResource(R.drawable.background_complexity)
                complexity2.setTextColor(Color.parseColor("#888888"))
                matExample.text = "36 / 3 = ?"
                level = 3
            }
            // A day click toggles the matching flag and redraws that day's circle.
            R.id.day_1 -> invertDay(day1, 1)
            R.id.day_2 -> invertDay(day2, 2)
            R.id.day_3 -> invertDay(day3, 3)
            R.id.day_4 -> invertDay(day4, 4)
            R.id.day_5 -> invertDay(day5, 5)
            R.id.day_6 -> invertDay(day6, 6)
            R.id.day_7 -> invertDay(day7, 7)
            R.id.fr_new_alarm_time -> {
                // The Calendar is reset to now before the dialog opens. The dialog therefore
                // starts at the current hour and minute rather than at an earlier pick, and the
                // stored date becomes today.
                dateAndTime.timeInMillis = System.currentTimeMillis()
                // The final true argument asks the dialog for a 24-hour clock.
                TimePickerDialog(
                    context,
                    timeListener,
                    dateAndTime.get(Calendar.HOUR_OF_DAY),
                    dateAndTime.get(Calendar.MINUTE),
                    true
                )
                    .show()
            }
            R.id.save -> {
                // Saving needs at least one selected day. With no day selected, a toast is shown
                // and nothing is stored.
                if (!noDayChecked()) {
                    // Sends the application context, the chosen level, the Calendar's millis and
                    // the seven-element day array.
                    createAlarmViewModel.insert(
                        context!!.applicationContext,
                        level,
                        dateAndTime.timeInMillis,
                        generateDays()
                    )
                    // Returns to the previous screen right after insert is called.
                    navController.popBackStack()
                } else {
                    Toast.makeText(context, "Выберите день/дни", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Flips the flag for dayType and yields its new value through the when expression. A dayType
     * outside 1 to 7 changes no flag and draws the unselected background.
     */
    private fun invertDay(day: TextView, dayType: Int) {
        val isSelected = when (dayType) {
            1 -> {
                isDay1 = !isDay1
                isDay1
            }
            2 -> {
                isDay2 = !isDay2
                isDay2
            }
            3 -> {
                isDay3 = !isDay3
                isDay3
            }
            4 -> {
                isDay4 = !isDay4
                isDay4
            }
            5 -> {
                isDay5 = !isDay5
                isDay5
            }
            6 -> {
                isDay6 = !isDay6
                isDay6
            }
            7 -> {
                isDay7 = !isDay7
                isDay7
            }
            else -> false
        }
        // The background follows the new state: the unselected circle when false, the selected
        // circle when true.
        if (!isSelected) {
            day.setBackgroundResource(R.drawable.background_circle)
        } else {
            day.setBackgroundResource(R.drawable.background_circle_selected)
        }
    }

    // True when no day of the week is selected
    private fun noDayChecked(): Boolean {
        return !(isDay1 || isDay2 || isDay3 || isDay4 || isDay5 || isDay6 || isDay7)
    }
}
