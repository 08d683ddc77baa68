package com.beldaria.learning

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import java.util.concurrent.Executors

import unnamed.NativeBridge

class CaptureActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.action == Intent.ACTION_SEND) {
            @Suppress("DEPRECATION")
            save(
                intent.getStringExtra(Intent.EXTRA_SUBJECT).orEmpty(),
                intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString().orEmpty(),
                intent.getParcelableExtra(Intent.EXTRA_STREAM),
            )
            return
        }
        setContentView(R.layout.capture_form)
        findViewById<Button>(R.id.capture_save).setOnClickListener {
            save(
                findViewById<EditText>(R.id.capture_title).text.toString(),
                findViewById<EditText>(R.id.capture_notes).text.toString(),
                null,
            )
        }
    }

    private fun save(title: String, notes: String, image: Uri?) = saver.execute {
        val error = runCatching { NativeBridge.saveInboxCapture(applicationContext, title, notes, image) }
            .exceptionOrNull()
        runOnUiThread {
            Toast.makeText(this, error?.let { it.message ?: "Could not add to Inbox" } ?: "Added to Inbox", Toast.LENGTH_LONG)
                .show()
            finish()
        }
    }

    companion object {
        private val saver = Executors.newSingleThreadExecutor()
    }
}
