package com.elsatix.matimaticalarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver(): BroadcastReceiver() {
    override fun onReceive(context: Context, p1: Intent?) {
    }
}
