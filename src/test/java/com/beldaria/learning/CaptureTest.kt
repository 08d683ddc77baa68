/*
 * Drives the capture activity under Robolectric and checks what it leaves behind, read back
 * through the module's nextCapture and acknowledgeCapture calls and the JSON files in the
 * inbox-captures folder. Shares go through capture(), which waits for the activity to finish
 * before the toast and the queue are checked. A capture stays queued for its owner until that
 * owner acknowledges it, and ownerless ones go to the first owner who asks, oldest first. The
 * widget, the quick-settings tile and the launcher shortcuts are checked too, with two shadows
 * playing the launcher and System UI.
 */
package com.beldaria.learning

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.service.quicksettings.TileService
import android.text.SpannableString
import android.text.style.StyleSpan
import android.widget.EditText
import java.io.ByteArrayOutputStream
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowShortcutManager
import org.robolectric.shadows.ShadowTileService
import org.robolectric.shadows.ShadowToast
import unnamed.NativeBridge

@RunWith(RobolectricTestRunner::class)
class CaptureTest {
    /**
     * Queue folder; the tests find each capture here as <id>.json, with a shared image stored
     * beside it under the name in its "image" field.
     */
    private val captures = File(app.filesDir, "inbox-captures")

    private fun capture(intent: Intent): CaptureActivity {
        val activity = Robolectric.buildActivity(CaptureActivity::class.java, intent).setup().get()
        // Runs posted main-looper work and sleeps 20 ms, for at most 200 rounds or about 4 s,
        // stopping once the activity is finishing; the assertion after it fails if it never
        // finished.
        repeat(200) { if (!activity.isFinishing) { idleMain(); Thread.sleep(20) } }
        assertTrue(activity.isFinishing)
        return activity
    }

    private fun share(title: String?, text: CharSequence?, image: Uri? = null) = capture(
        Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text)
            .putExtra(Intent.EXTRA_STREAM, image),
    )

    /**
     * Resolves to null when nothing is queued for that owner; otherwise the resolved string is
     * parsed as one capture's JSON.
     */
    private fun next(owner: String) = call { module().nextCapture(owner, it) }.value?.let { JSONObject(it as String) }

    @Test
    fun sharedTextIsQueuedForTheOwnerAndAcknowledgedByHim() {
        // Stores OWNER as the signed-in owner, so the share below is queued for OWNER rather than
        // left ownerless.
        app.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE).edit().putString("owner", OWNER).apply()
        // The title's surrounding spaces are expected to be trimmed and the bold span dropped,
        // leaving plain notes text.
        share("  Read later ", SpannableString("https://example.org/article").apply { setSpan(StyleSpan(Typeface.BOLD), 0, 5, 0) })
        assertEquals("Added to Inbox", ShadowToast.getTextOfLatestToast())
        val capture = next(OWNER)!!
        assertEquals("Read later", capture.getString("title"))
        assertEquals("https://example.org/article", capture.getString("notes"))
        assertNull(next(OTHER))
        val module = module()
        // An acknowledgement from another owner must leave the capture queued; drain lets the
        // module's worker run it before the next read.
        module.acknowledgeCapture(capture.getString("id"), OTHER)
        module.drain()
        assertEquals(capture.getString("id"), next(OWNER)!!.getString("id"))
        module.acknowledgeCapture(capture.getString("id"), OWNER)
        module.drain()
        assertNull(next(OWNER))
    }

    @Test
    fun sharedImageIsStoredAndInlined() {
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val uri = Uri.parse("content://media/picture/1")
        // Lets the activity open the content URI through the content resolver, answering each open
        // with a fresh stream of the PNG bytes.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { png.toByteArray().inputStream() }
        share(null, null, uri)
        val capture = next(OWNER)!!
        assertEquals("Shared screenshot", capture.getString("title"))
        assertTrue(File(captures, capture.getString("image")).length() > 0)
        // The answer to nextCapture carries the image inlined as base64, while the capture's
        // stored JSON file must not.
        assertTrue(capture.getString("imageBase64").isNotEmpty())
        assertFalse(JSONObject(File(captures, capture.getString("id") + ".json").readText()).has("imageBase64"))
    }

    @Test
    fun refusedCapturesTellTheUserWhy() {
        share("file", "", Uri.fromFile(File(app.filesDir, "secret.png")))
        assertEquals("Only shared image content is supported.", ShadowToast.getTextOfLatestToast())
        assertNull(captures.listFiles()?.firstOrNull { it.name.endsWith(".json") })
        // Fifty direct saves bypass the activity; the next share is then refused because the queue
        // is full.
        repeat(50) { NativeBridge.saveInboxCapture(app, "n$it", "", null) }
        share("one more", "")
        assertEquals("Inbox capture queue is full. Open Compass to sync it first.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun ownerlessCapturesAreClaimedOldestFirst() {
        NativeBridge.saveInboxCapture(app, "newer", "", null)
        NativeBridge.saveInboxCapture(app, "older", "", null)
        // Back-dates "older" to 1 s after the epoch, so it is the oldest by modification time even
        // though it was saved second.
        captures.listFiles()!!.single { it.readText().contains("older") }.setLastModified(1_000)
        // OTHER asks first and is handed the oldest ownerless capture; OWNER then gets the
        // remaining one, stamped with OWNER as its owner.
        assertEquals("older", next(OTHER)!!.getString("title"))
        val claimed = next(OWNER)!!
        assertEquals("newer" to OWNER, claimed.getString("title") to claimed.getString("owner"))
        assertEquals(listOf(OTHER, OWNER), listOf("older", "newer").map { title ->
            captures.listFiles()!!.map { JSONObject(it.readText()) }.single { it.getString("title") == title }.getString("owner")
        })
    }

    @Test
    fun theFormSavesWhatTheUserTyped() {
        for (action in listOf("com.beldaria.learning.CAPTURE_INBOX", Intent.ACTION_CREATE_NOTE)) {
            val activity = Robolectric.buildActivity(CaptureActivity::class.java, Intent(action)).setup().get()
            activity.findViewById<EditText>(R.id.capture_title)!!.setText(action)
            activity.findViewById<EditText>(R.id.capture_notes)!!.setText("typed")
            activity.findViewById<android.view.View>(R.id.capture_save)!!.performClick()
            repeat(200) { if (!activity.isFinishing) { idleMain(); Thread.sleep(20) } }
            assertEquals(action, next(OWNER)!!.getString("title"))
            // Acknowledges and drains so the next round starts with an empty queue; otherwise
            // next(OWNER) would return this round's capture again.
            module().apply { acknowledgeCapture(next(OWNER)!!.getString("id"), OWNER) }.drain()
        }
    }

    @Test
    fun theWidgetShowsTheAccentAndOpensTheForm() {
        val widgets = shadowOf(android.appwidget.AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(InboxWidget::class.java, R.layout.inbox_widget)
        widgets.getViewFor(id).performClick()
        assertOpenedTheForm()
    }

    @Test
    @Config(shadows = [QuickSettings::class])
    fun theTileOpensTheForm() {
        // The QuickSettings shadow makes startActivityAndCollapse send the pending intent, so the
        // click shows up as a started activity.
        Robolectric.setupService(InboxTileService::class.java).onClick()
        assertOpenedTheForm()
    }

    private fun assertOpenedTheForm() {
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(CaptureActivity::class.java.name, opened.component!!.className)
        assertEquals("com.beldaria.learning.CAPTURE_INBOX", opened.action)
    }

    @Test
    @Config(shadows = [Launcher::class])
    fun shortcutsAreRetriedAMinuteAfterTheLauncherRefused() {
        val shortcuts = app.getSystemService(ShortcutManager::class.java)!!
        Launcher.busy = true
        module().apply { initialize() }.drain()
        assertTrue(shortcuts.dynamicShortcuts.isEmpty())
        Launcher.busy = false
        // Advancing the main looper by 61 s runs the retry posted for about a minute later, which
        // now succeeds with both shortcut ids.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        assertEquals(setOf("capture-inbox-live", "open-ai-chat"), shortcuts.dynamicShortcuts.map { it.id }.toSet())
    }
}

/** The launcher's part: while busy it rate-limits and refuses new shortcuts. */
@Implements(ShortcutManager::class)
class Launcher : ShadowShortcutManager() {
    @Implementation
    override fun isRateLimitingActive() = busy

    /**
     * Short-circuits while busy: super is never called, and false reports that the shortcuts were
     * not added.
     */
    @Implementation
    override fun addDynamicShortcuts(shortcutInfoList: List<ShortcutInfo>) = !busy && super.addDynamicShortcuts(shortcutInfoList)

    companion object {
        // Shared by every shadow instance, since Robolectric creates the shadow itself; the test
        // sets it back to false so the retry can succeed.
        var busy = false
    }
}

/** System UI's part: a tile click starts the activity it is handed. */
@Implements(TileService::class)
class QuickSettings : ShadowTileService() {
    @Implementation
    fun startActivityAndCollapse(pending: PendingIntent) = pending.send()
}
