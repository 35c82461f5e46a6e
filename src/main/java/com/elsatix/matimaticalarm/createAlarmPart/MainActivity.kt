package com.elsatix.matimaticalarm.createAlarmPart

import androidx.appcompat.app.AppCompatActivity
import com.elsatix.matimaticalarm.R

/**
 * The launcher: hosts main_graph, which starts on the alarm list.
 */
class MainActivity : AppCompatActivity(R.layout.activity_main)
