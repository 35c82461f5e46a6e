/*
 * Shows the current time on the alarm screen, along with a control that navigates to the close
 * screen. The level comes from the host activity's intent extra "level", defaulting to 1, and is
 * forwarded as the "level" argument that the close screen reads to pick its problem. A minute-tick
 * receiver updates the clock, and it is active only between onStart and onStop.
 */
package com.elsatix.matimaticalarm.openAlarmPart.open

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.elsatix.matimaticalarm.R
import com.realpacific.clickshrinkeffect.applyClickShrink
import java.text.SimpleDateFormat

class OpenFragment : Fragment() {
    private var broadcastReceiver: BroadcastReceiver? = null;
    private lateinit var time: TextView;
    private val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("HH : mm");
    private lateinit var navigateToCloseAlarm: TextView;
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_open_alarm, null);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        time = view.findViewById(R.id.fr_open_alarm_time);
        // Fills the clock at once instead of waiting up to a minute for the first tick.
        time.text = simpleDateFormat.format(System.currentTimeMillis());
        navigateToCloseAlarm = view.findViewById(R.id.navigate_to_close_alarm);
        navigateToCloseAlarm.applyClickShrink()
        navigateToCloseAlarm.setOnClickListener {
            val bundle = Bundle();
            // With no extra on the intent, the close screen gets level 1, which is an addition
            // problem.
            bundle.putInt("level", activity!!.intent.getIntExtra("level", 1));
            findNavController().navigate(R.id.action_openFragment_to_closeFragment, bundle);
        }
    }

    override fun onStart() {
        super.onStart()
        // Recreated on every start to pair with the unregister call in onStop.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent!!.action!! == Intent.ACTION_TIME_TICK) {
                    time.text = simpleDateFormat.format(System.currentTimeMillis());
                }
            }
        }
        context!!.registerReceiver(broadcastReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
    }

    override fun onStop() {
        super.onStop();
        // Unregistering here stops tick updates while the fragment is not visible.
        broadcastReceiver?.let { context!!.unregisterReceiver(it) }
    }
}
