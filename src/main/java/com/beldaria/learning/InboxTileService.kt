package com.beldaria.learning

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.service.quicksettings.TileService

class InboxTileService : TileService() {
    override fun onClick() {
        val capture = Intent(this, CaptureActivity::class.java)
            .setAction("com.beldaria.learning.CAPTURE_INBOX")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startActivityAndCollapse(PendingIntent.getActivity(this, 0, capture, PendingIntent.FLAG_IMMUTABLE))
        } else {
            @Suppress("DEPRECATION") startActivityAndCollapse(capture)
        }
    }
}
