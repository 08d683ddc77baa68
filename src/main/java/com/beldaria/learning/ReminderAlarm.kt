package com.beldaria.learning

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import unnamed.ReminderScheduler

class ReminderAlarm : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = ReminderScheduler.instance.onAlarm(context, intent)
}
