/*
 * Shows the current time and a random arithmetic problem chosen by the "level" argument, and lets
 * the alarm be dismissed only when the typed answer matches. setMatExample stores the expected
 * result in resultValue, which the keyboard Done handler later compares against the input. A
 * correct answer stops the ringtone through ServiceForRemind and starts MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, while a wrong one shows a red warning. A minute-tick receiver,
 * registered in onStart and unregistered in onStop, keeps the clock current while the fragment is
 * visible.
 */
package com.elsatix.matimaticalarm.openAlarmPart.close

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.elsatix.matimaticalarm.R
import com.elsatix.matimaticalarm.ServiceForRemind
import com.elsatix.matimaticalarm.createAlarmPart.MainActivity
import com.realpacific.clickshrinkeffect.applyClickShrink
import java.text.SimpleDateFormat
import kotlin.math.absoluteValue

class CloseFragment : Fragment() {
    private lateinit var warning: TextView;
    private lateinit var time: TextView;
    private lateinit var example: TextView;
    private lateinit var answer: EditText;
    private lateinit var clear: ImageView;
    private val sdfWatchTime = SimpleDateFormat("HH : mm");
    private var broadcastReceiver: BroadcastReceiver? = null;
    /**
     * Expected answer for the shown problem; it stays 0 when the level is not 1, 2 or 3, so typing
     * 0 is accepted then.
     */
    private var resultValue = 0;
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_close_alarm, null);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Find view
        val colorRed: Int = ContextCompat.getColor(context!!, R.color.color_warning_false)
        val colorGreen: Int = ContextCompat.getColor(context!!, R.color.color_warning_true)
        time = view.findViewById(R.id.fr_close_alarm_time);
        // Sets the time once up front, so the clock is filled before the first tick arrives, which
        // can be up to a minute away.
        time.text = sdfWatchTime.format(System.currentTimeMillis());
        example = view.findViewById(R.id.fr_close_alarm_mat_example);
        answer = view.findViewById(R.id.fr_close_alarm_answer);
        clear = view.findViewById(R.id.fr_close_alarm_clear);
        warning = view.findViewById(R.id.fr_close_alarm_warning);
        //Clear EditText
        clear.applyClickShrink()
        clear.setOnClickListener {
            answer.text.clear();
        }
        //Set Mat example
        setMatExample(arguments!!.getInt("level"));
        //On clickDone
        answer.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Empty or non-numeric input gives null and goes to the retry branch.
                val userAnswer = answer.text.toString().toDoubleOrNull()
                // Accepts any input within 0.01 of the integer result, e.g. for 97 + 8 both "105"
                // and "105.0" pass, but "105.1" does not.
                if (userAnswer != null && (resultValue.toDouble() - userAnswer).absoluteValue <= 0.01) {
                    warning.text = "Совершенно верно!"
                    warning.visibility = android.view.View.VISIBLE
                    warning.setTextColor(colorGreen);
                    ServiceForRemind.stopRingtone();
                    val intent = Intent(context, MainActivity::class.java);
                    // If MainActivity is already in the task, the activities above it, including
                    // this alarm screen, are finished.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent)
                }
                else {
                    warning.text = "Попробуйте еще раз!";
                    warning.visibility = android.view.View.VISIBLE;
                    warning.setTextColor(colorRed);
                }
                // Returning true consumes the Done action; any other action returns false and
                // keeps the editor's default handling.
                true
            } else {
                false
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // A new receiver is made on each start so that it pairs with the unregister call in
        // onStop.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent!!.action!! == Intent.ACTION_TIME_TICK) {
                    time.text = sdfWatchTime.format(System.currentTimeMillis());
                }
            }
        }
        // ACTION_TIME_TICK is sent once a minute and only reaches receivers registered at runtime,
        // so it is registered here.
        context!!.registerReceiver(broadcastReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
    }

    override fun onStop() {
        super.onStop();
        broadcastReceiver?.let { context!!.unregisterReceiver(it) }
    }

    private fun setMatExample(level: Int) {
        // toInt truncates, so v1 is 0..99 and v2 is 0..9; level 2 can give a negative result (3 -
        // 7 = -4), and level 3 can give up to 99 * 9 = 891.
        val v1 = (Math.random() * 100).toInt();
        val v2 = (Math.random() * 10).toInt();
        when (level) {
            1 -> {
                example.text = "$v1 + $v2 =";
                resultValue = v1 + v2;
            }
            2 -> {
                example.text = "$v1 - $v2 =";
                resultValue = v1 - v2;
            }
            3 -> {
                example.text = "$v1 * $v2 =";
                resultValue = v1 * v2;
            }
            else -> {
                // The example text is left as the layout set it, and only the expected result is
                // reset.
                resultValue = 0;
            }
        }
    }
}
