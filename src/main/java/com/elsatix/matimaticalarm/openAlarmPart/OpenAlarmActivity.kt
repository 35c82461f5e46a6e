package com.elsatix.matimaticalarm.openAlarmPart

import androidx.appcompat.app.AppCompatActivity
import com.elsatix.matimaticalarm.R

/**
 * The ringing alarm's screen, started by ServiceForRemind with the int extra "level": hosts
 * open_graph, which starts on OpenFragment.
 */
class OpenAlarmActivity : AppCompatActivity(R.layout.activity_open_alarm)
