/*
 * Checks the React Native module's settings calls against what they leave in shared preferences,
 * the shortcut manager and started activities. Calls that write run on the module's worker, so
 * each test drains before reading. Owner changes reset both accents and wipe notification
 * preferences. Accents are lower-cased, and those set for another owner are ignored. Pin, tile,
 * notes-role and exact-alarm requests answer with short status strings that depend on what the
 * shadows allow and whether an activity is resumed.
 */
package com.beldaria.learning

import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.provider.Settings
import com.facebook.react.bridge.BridgeReactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import unnamed.InboxShortcuts
import unnamed.AiShortcuts

@RunWith(RobolectricTestRunner::class)
class ModuleTest {
    private val native = app.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE)
    private val shortcuts get() = app.getSystemService(ShortcutManager::class.java)!!
    /**
     * single() fails the test unless exactly one dynamic shortcut has that id.
     */
    private fun label(id: String) = shortcuts.dynamicShortcuts.single { it.id == id }.shortLabel.toString()

    @Test
    fun setOwnerKeepsAccentsForTheSameOwnerAndResetsThemForANewOne() {
        val module = module()
        // An owner string not in the UUID form of OWNER and OTHER is not stored, so the stored
        // owner stays empty.
        module.setOwner("not-an-owner")
        assertEquals("", native.getString("owner", ""))
        module.setOwner(OWNER)
        module.setInboxAccent(OWNER, "#112233")
        module.setAiShortcutAccent(OWNER, "#445566")
        module.setOwner(OWNER)
        module.drain()
        assertEquals("#112233", InboxShortcuts.getAccentColor(app))
        assertEquals("#445566", AiShortcuts.getAccentColor(app))
        // Seeds the notification preferences so the owner switch below can be seen to clear them.
        app.getSharedPreferences("beldaria-notifications", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).apply()
        module.setOwner(OTHER)
        module.drain()
        assertEquals(OTHER, native.getString("owner", ""))
        // After a switch to a new owner, both accents fall back to #a49af5.
        assertEquals("#a49af5", InboxShortcuts.getAccentColor(app))
        assertEquals("#a49af5", AiShortcuts.getAccentColor(app))
        assertTrue(app.getSharedPreferences("beldaria-notifications", Context.MODE_PRIVATE).all.isEmpty())
    }

    @Test
    fun accentsAreLowerCasedCheckedAndRepublishedOnlyWhenChanged() {
        val module = module()
        module.setOwner(OWNER)
        module.setInboxAccent(OWNER, "#ABCDEF")
        // The three-digit form is ignored, and so is an accent set for OTHER, who is not the
        // current owner.
        module.setInboxAccent(OWNER, "#abc")
        module.setInboxAccent(OTHER, "#000000")
        module.drain()
        assertEquals("#abcdef", InboxShortcuts.getAccentColor(app))
        assertEquals("Inbox", label("capture-inbox-live"))
        // A stale copy stays while the accent is unchanged, and is replaced when it changes.
        shortcuts.addDynamicShortcuts(listOf(ShortcutInfo.Builder(app, "capture-inbox-live").setShortLabel("stale").build()))
        module.setInboxAccent(OWNER, "#ABCDEF")
        module.drain()
        assertEquals("stale", label("capture-inbox-live"))
        module.setInboxAccent(OWNER, "#123456")
        module.drain()
        assertEquals("Inbox", label("capture-inbox-live"))

        module.setAiShortcutAccent(OWNER, "#FEDCBA")
        // A named colour is ignored, leaving the six-digit accent.
        module.setAiShortcutAccent(OWNER, "red")
        module.drain()
        assertEquals("#fedcba", AiShortcuts.getAccentColor(app))
        assertEquals("AI Chat", label("open-ai-chat"))
    }

    @Test
    fun initializeRefreshesWidgetsAndShortcuts() {
        val module = module()
        // initialize publishes both dynamic shortcuts without any accent having been set.
        module.initialize()
        module.drain()
        assertEquals(setOf("capture-inbox-live", "open-ai-chat"), shortcuts.dynamicShortcuts.map { it.id }.toSet())
    }

    @Test
    fun pinRequestsAnswerAsTheLauncherAllows() {
        val module = module()
        // With the shadow's default pin support, "ai" is requested, while pinSection answers
        // "unsupported" for "inbox", which pinInbox requests instead.
        assertEquals(resolved("requested"), call { module.pinSection("ai", it) })
        assertEquals(resolved("unsupported"), call { module.pinSection("inbox", it) })
        assertEquals(resolved("requested"), call { module.pinInbox(it) })
        // Once the launcher cannot pin, both pin calls answer "unsupported".
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(false)
        assertEquals(resolved("unsupported"), call { module.pinInbox(it) })
        assertEquals(resolved("unsupported"), call { module.pinSection("ai", it) })
    }

    @Test
    @Config(shadows = [Example.TileDialog::class])
    fun addInboxTileAnswersWhatTheUserChose() {
        val module = module()
        assertEquals(resolved("added"), call { module.addInboxTile(it) })
        assertEquals(resolved("already"), call { module.addInboxTile(it) })
    }

    @Test
    fun notesRoleAndExactAlarmsNeedTheOpenActivity() {
        // Keeps the BridgeReactContext so onHostResume can later give the module a current
        // activity.
        val context = BridgeReactContext(app)
        val module = module(context)
        val roles = shadowOf(app.getSystemService(RoleManager::class.java))
        // With the notes role unavailable the answer is "unsupported"; once it is available, both
        // the role request and the exact-alarm request are rejected until an activity is resumed.
        assertEquals(resolved("unsupported"), call { module.requestNotesRole(it) })
        roles.addAvailableRole(RoleManager.ROLE_NOTES)
        assertEquals(Reply("NOTES", "Open Compass before configuring notes"), call { module.requestNotesRole(it) })
        assertEquals(Reply("NOTIFICATIONS", "Open Compass first"), call { module.exactNotifications(it) })

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        context.onHostResume(activity)
        assertEquals(resolved("requested"), call { module.requestNotesRole(it) })
        // The role request's activity is only recorded after the main looper runs; 742 is the
        // request code it is expected to carry.
        idleMain()
        assertEquals(742, shadowOf(activity).nextStartedActivityForResult.requestCode)
        roles.addHeldRole(RoleManager.ROLE_NOTES)
        assertEquals(resolved("already"), call { module.requestNotesRole(it) })

        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        // Without exact-alarm permission the call resolves with exact false and opens the system's
        // exact-alarm settings; enabled stays false, as notifications were never configured here.
        assertEquals(resolved("""{"enabled":false,"exact":false}"""), call { module.exactNotifications(it) })
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).nextStartedActivity.action)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Clears recorded starts so the last assertion proves nothing is opened once exact alarms
        // are allowed.
        shadowOf(activity).clearNextStartedActivities()
        assertEquals(resolved("""{"enabled":false,"exact":true}"""), call { module.exactNotifications(it) })
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }
}
