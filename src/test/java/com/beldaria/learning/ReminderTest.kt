/*
 * Checks reminder notifications end to end: device registration through prepareNotifications, the
 * plan fetched from the reminder backend by configureNotifications and refreshNotifications, the
 * alarm for the plan's earliest occurrence, the posted notification and its tap target, the sync
 * job, and nextOccurrence's repeat rules. The backend answers from a JSON file that backend()
 * rewrites, so each test writes the keys, plans and devices it needs. Plans use the UTC zone,
 * matching today, so expected dates line up with alarm times.
 */
package com.beldaria.learning

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import unnamed.ReminderScheduler

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val key = "test-reminders-key-0123456789"
    private val today = LocalDate.now(ZoneOffset.UTC)
    private val prefs = app.getSharedPreferences("beldaria-notifications", Context.MODE_PRIVATE)
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val module = module()

    /**
     * The date goes through toString, so a LocalDate or a raw date string both work; the title
     * repeats the id.
     */
    private fun item(kind: String, id: String, date: Any, time: String = "00:00", repeat: String = "none") =
        JSONObject().put("kind", kind).put("id", id).put("title", id).put("date", date.toString()).put("time", time).put("repeat", repeat)

    private fun plan(vararg items: JSONObject) = JSONObject().put("zone", "UTC").put("items", JSONArray(items))

    /** The owner signs in and allows notifications; the device is registered with the backend. */
    private fun enable(plan: JSONObject): Reply {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        module.setOwner(OWNER)
        module.drain()
        val device = JSONObject(call { module.prepareNotifications(OWNER, it) }.value as String)
        // The backend file lists the key, OWNER's plan, and this device's id and token under
        // OWNER.
        backend(JSONObject().put("apiKeys", JSONArray(listOf(key))).put("plans", JSONObject().put(OWNER, plan)).put("devices",
            JSONArray().put(JSONObject().put("owner", OWNER).put("device_id", device["deviceId"]).put("device_token", device["token"]))))
        return call { module.configureNotifications(OWNER, key, it) }
    }

    @Before
    fun exactAlarms() = org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true)

    @Test
    fun devicesAreRegisteredOnlyForTheSignedInOwnerWithNotificationsAllowed() {
        module.setOwner(OWNER)
        module.drain()
        assertEquals(Reply("NOTIFICATIONS", "Allow Compass notifications in Android settings"), call { module.prepareNotifications(OWNER, it) })
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Even with permission granted, an owner other than the signed-in one is refused.
        assertEquals(Reply("NOTIFICATIONS", "Sign in first"), call { module.prepareNotifications(OTHER, it) })
        val device = JSONObject(call { module.prepareNotifications(OWNER, it) }.value as String)
        // The token is 64 lowercase hex characters, and a second prepare returns the same device
        // JSON rather than a new one.
        assertTrue(device.getString("token").matches(Regex("[0-9a-f]{64}")))
        assertEquals(device.toString(), call { module.prepareNotifications(OWNER, it) }.value)
        assertEquals(Reply("NOTIFICATIONS", "Account changed"), call { module.configureNotifications(OWNER, "short", it) })
    }

    @Test
    fun theBackendsPlanIsStoredAndItsEarliestOccurrenceScheduled() {
        // "soon" falls one day out and "later" three days out, so the alarm must fire at the start
        // of tomorrow in UTC.
        assertEquals(resolved("""{"enabled":true,"exact":true}"""), enable(plan(item("reminder", "later", today.plusDays(3)), item("task", "soon", today.plusDays(1)))))
        assertEquals(OWNER, JSONObject(prefs.getString("plan", "")!!).getString("owner"))
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(today.plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli(), alarm.triggerAtMs)
        assertEquals("soon", shadowOf(alarm.operation).savedIntent.getStringExtra("id"))
        assertEquals(7418, app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single().id)
        assertEquals(resolved("""{"enabled":true,"exact":true}"""), call { module.notificationStatus(it) })

        // A backend with no keys or devices makes refresh turn notifications off, clearing every
        // stored preference and cancelling the alarm.
        backend(JSONObject().put("apiKeys", JSONArray()).put("devices", JSONArray()))
        assertEquals(resolved("""{"enabled":false,"exact":true}"""), call { module.refreshNotifications(OWNER, it) })
        assertTrue(prefs.all.isEmpty())
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun theAlarmPostsTheReminderAndItsTapOpensTheTargetOnceForItsOwner() {
        // "essay" is due at today's 00:00, already past, yet its occurrence is still the first
        // alarm, which the test fires by hand.
        enable(plan(item("task", "essay", today), item("reminder", "later", today.plusDays(2))))
        app.sendBroadcast(shadowOf(alarms.peekNextScheduledAlarm()!!.operation).savedIntent)
        idleMain()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("essay", posted.extras.getString("android.title"))
        // Delivery is recorded under kind:id:date:time, and the alarm moves on to "later".
        assertTrue(JSONObject(prefs.getString("delivered", "{}")!!).has("task:essay:$today:00:00"))
        assertEquals("later", shadowOf(alarms.peekNextScheduledAlarm()!!.operation).savedIntent.getStringExtra("id"))

        // Opening the notification's content intent runs ReminderOpen, which finishes at once and
        // starts MainActivity.
        val opened = Robolectric.buildActivity(ReminderOpen::class.java, shadowOf(posted.contentIntent).savedIntent).setup().get()
        assertTrue(opened.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(opened).nextStartedActivity.component!!.className)
        // An empty owner gets nothing; OWNER gets the tapped task once, and the target is gone on
        // the next read.
        assertEquals(resolved(null), call { module.notificationTarget("", it) })
        assertEquals("""{"owner":"$OWNER","taskId":"essay"}""", call { module.notificationTarget(OWNER, it) }.value)
        assertEquals(resolved(null), call { module.notificationTarget(OWNER, it) })
        // For a target holding only an owner, OTHER gets null, and afterwards OWNER gets null too.
        prefs.edit().putString("pending-target", """{"owner":"$OWNER"}""").apply()
        assertEquals(resolved(null), call { module.notificationTarget(OTHER, it) })
        assertEquals(resolved(null), call { module.notificationTarget(OWNER, it) })
    }

    @Test
    fun theSyncJobFetchesThePlanAndDisablingClearsIt() {
        enable(plan())
        // Keeps the backend file's keys and devices and only swaps OWNER's plan for one with a
        // task four days out.
        backend(JSONObject(standIns.resolve("test-backend.json").toFile().readText()).apply {
            getJSONObject("plans").put(OWNER, plan(item("task", "new", today.plusDays(4))))
        })
        val job = Robolectric.buildService(ReminderSyncJob::class.java).create().get()
        job.onStartJob(Shadow.newInstanceOf(JobParameters::class.java))
        // The job finishes asynchronously, so this polls up to 300 times at 20 ms, about 6 s, for
        // it to report finished.
        repeat(300) { if (!shadowOf(job).isJobFinished) Thread.sleep(20) }
        assertTrue(prefs.getString("plan", "")!!.contains("\"new\""))
        module.disableNotifications()
        module.drain()
        assertTrue(prefs.all.isEmpty())
    }

    @Test
    fun occurrencesFollowTheirRepeatRules() {
        fun next(item: JSONObject) = ReminderScheduler.nextOccurrence(app, item, ZoneOffset.UTC)?.key
        // Weekly from 16 days ago, occurrences fall at −16, −9, −2 and +5 days, so the next is
        // five days out.
        assertEquals("task:w:${today.plusDays(5)}:10:00", next(item("task", "w", today.minusDays(16), "10:00", "weekly")))
        // A daily item with the invalid time "25:00" falls back to 08:00 and lands today; an empty
        // time does the same, but a completion today pushes it to tomorrow.
        assertEquals("task:d:$today:08:00", next(item("task", "d", today.minusDays(3), "25:00", "daily")))
        assertEquals("task:d:${today.plusDays(1)}:08:00", next(item("task", "d", today.minusDays(3), "", "daily").put("lastCompletedDate", today)))
        // Monthly on the 1st gives today if today is the 1st, else the first of next month.
        val firstOfMonth = if (today.dayOfMonth == 1) today else today.withDayOfMonth(1).plusMonths(1)
        assertEquals("task:m:$firstOfMonth:09:30", next(item("task", "m", "2024-03-01", "09:30", "monthly")))
        // Yearly from 29 February gives the last day of February in the first year where that day
        // is not before today, so 28 February in common years.
        val leapDay = generateSequence(today.year) { it + 1 }.map { YearMonth.of(it, 2).atEndOfMonth() }.first { it >= today }
        assertEquals("task:y:$leapDay:07:00", next(item("task", "y", "2024-02-29", "07:00", "yearly")))
        // A one-off item dated three days ago has no next occurrence.
        assertNull(next(item("task", "old", today.minusDays(3))))
    }
}
