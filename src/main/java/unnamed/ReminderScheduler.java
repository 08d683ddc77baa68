/*
 * Keeps a device-local reminder schedule. It registers the device under the signed-in owner with a
 * random id and token, downloads a plan of dated items from a backend RPC, and keeps at most one
 * AlarmManager alarm armed, for the earliest pending occurrence. registerDevice must run before
 * enable, which stores the API key, starts a periodic sync job and fetches the plan. fetchPlan
 * replaces the stored plan and calls rescheduleNext. When the alarm fires, onAlarm posts a
 * notification, records the occurrence key so it is skipped afterwards, and arms the next one. All
 * state lives in the "beldaria-notifications" preferences, and each entry point checks it against
 * the owner held in "beldaria-native".
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.beldaria.learning.R;
import com.beldaria.learning.ReminderAlarm;
import com.beldaria.learning.ReminderOpen;
import com.beldaria.learning.ReminderSyncJob;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReminderScheduler {
    /**
     * Shared instance whose monitor guards the synchronized methods; fetchPlan takes the same lock
     * for its final swap.
     */
    public static final ReminderScheduler instance = new ReminderScheduler();
    /**
     * Fixed job id, so scheduleSyncJob can see that the job already exists and clearAll can cancel
     * it.
     */
    private static final int syncJobId = 7418;
    private static final String supabaseUrl = "https://backend.example";

    /**
     * Returns the owner, device id and token as a JSON string. For the same owner, the stored id
     * and token are reused, so repeated calls give the same values. A different stored owner wipes
     * everything first, so a fresh id and token are generated.
     */
    public synchronized String registerDevice(Context context, String owner) throws IOException, JSONException {
        // The owner must be the signed-in owner from the "beldaria-native" preferences and must be
        // 36 characters of hex digits and dashes.
        if (!owner.equals(getOwner(context)) || !Pattern.compile("[a-fA-F0-9-]{36}").matcher(owner).matches()) {
            throw new IllegalArgumentException("Sign in first");
        }
        if (!areNotificationsAllowed(context)) {
            throw new IllegalArgumentException("Allow Compass notifications in Android settings");
        }
        SharedPreferences prefs = context.getSharedPreferences("beldaria-notifications", Context.MODE_PRIVATE);
        // clearAll removes the enabled flag, the plan, the API key and the delivery records, so
        // nothing from the previous account carries over.
        if (!Objects.equals(prefs.getString("owner", ""), owner)) {
            clearAll(context);
        }
        String deviceId = prefs.getString("device", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        String deviceToken = prefs.getString("token", null);
        if (deviceToken == null) {
            // 32 random bytes, each formatted as two lowercase hex digits, give a 64-character
            // token. "%02x" prints a negative byte as its unsigned value, for example -1 becomes
            // "ff".
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) sb.append(String.format("%02x", b));
            deviceToken = sb.toString();
        }
        // apply writes to disk in the background, but later reads in this process see the new
        // values at once.
        prefs.edit().putString("owner", owner).putString("device", deviceId).putString("token", deviceToken).apply();
        return new JSONObject().put("owner", owner).put("deviceId", deviceId).put("token", deviceToken).toString();
    }

    /**
     * cancelAllAlarms runs before the preferences are cleared because it rebuilds each alarm's
     * PendingIntent from the stored plan and owner. Cleared first, it would find no items and
     * leave the alarms armed.
     */
    public synchronized void clearAll(Context context) {
        cancelAllAlarms(context);
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        scheduler.cancel(syncJobId);
        context.getSystemService(NotificationManager.class).cancelAll();
        SharedPreferences prefs = context.getSharedPreferences("beldaria-notifications", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    /**
     * Requires that registerDevice has already stored this same owner. The key must be 20 to 2000
     * characters long. Any failed check ends in IllegalStateException. fetchPlan makes a blocking
     * network request here, so its IOException passes through to the caller.
     */
    public void enable(Context context, String owner, String apiKey) throws IOException, JSONException {
        if (owner.equals(getOwner(context))
                && Objects.equals(context.getSharedPreferences("beldaria-notifications", Context.MODE_PRIVATE).getString("owner", ""), owner)) {
            int length = apiKey.length();
            if (20 <= length && length < 2001) {
                context.getSharedPreferences("beldaria-notifications", Context.MODE_PRIVATE).edit().putString("apiKey", apiKey)
                        .putBoolean("enabled", true).apply();
                scheduleSyncJob(context);
                fetchPlan(context);
                return;
            }
        }
        throw new IllegalStateException("Account changed");
    }

    /**
     * Returns "" when no one is signed in. registerDevice and the other owner checks then fail,
     * because their stored owners never match.
     */
    public static String getOwner(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE);
        String owner = prefs.getString("owner", "");
        return owner == null ? "" : owner;
    }

    /**
     * "enabled" is true only when the stored flag is set and the system still allows
     * notifications, so revoking permission shows as disabled even though the flag stays set.
     */
    public static String getStatus(Context context) throws JSONException {
        return new JSONObject().put("enabled", context.getSharedPreferences("beldaria-notifications", Context.MODE_PRIVATE)
                .getBoolean("enabled", false) && areNotificationsAllowed(context))
                .put("exact", canScheduleExactAlarms(context)).toString();
    }

    public static boolean canScheduleExactAlarms(Context context) {
        // Below Android 12, exact alarms need no special grant.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || context.getSystemService(AlarmManager.class).canScheduleExactAlarms();
    }

    /**
     * Returns without changes when reminders are disabled, the account has changed or
     * notifications are blocked. Otherwise it makes sure the sync job exists and re-arms a single
     * alarm from the stored plan.
     */
    public synchronized void rescheduleNext(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("beldaria-notifications", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("enabled", false) || !Objects.equals(prefs.getString("owner", ""), getOwner(context)) || !areNotificationsAllowed(context)) {
            return;
        }
        scheduleSyncJob(context);
        JSONObject plan = loadPlan(context);
        ZoneId zone;
        try {
            // A missing or unknown zone id falls back to UTC instead of failing the whole
            // schedule.
            zone = ZoneId.of(plan.optString("zone", "UTC"));
        } catch (Exception e) {
            zone = ZoneId.of("UTC");
        }
        JSONArray items = plan.optJSONArray("items");
        if (items == null) return;
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // Cancelling before the search means an empty result leaves no alarm armed at all.
        cancelAllAlarms(context);
        // Only the earliest pending occurrence gets an alarm
        JSONObject selected = null;
        Occurrence selectedTimes = null;
        // At most 2000 items are examined; later items are never scheduled.
        int inspect = Math.min(items.length(), 2000);
        for (int i = 0; i < inspect; i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                Occurrence times = nextOccurrence(context, item, zone);
                // Strict less-than keeps the earlier item when two occurrences share the same
                // instant.
                if (times != null && (selectedTimes == null || times.at < selectedTimes.at)) {
                    selected = item;
                    selectedTimes = times;
                }
            } catch (Exception ignored) {
            }
        }
        if (selected != null && selectedTimes != null) {
            if (canScheduleExactAlarms(context)) alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, selectedTimes.at, buildReminderIntent(context, selected));
            else alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, selectedTimes.at, buildReminderIntent(context, selected));
        }
    }

    public static JSONObject loadPlan(Context context) {
        // Never returns null: missing or corrupt stored JSON yields an empty object.
        try { return new JSONObject(Objects.requireNonNull(context.getSharedPreferences("beldaria-notifications", Context.MODE_PRIVATE).getString("plan", "{}"))); }
        catch (Exception e) { return new JSONObject(); }
    }

    /**
     * Returns the next occurrence that has not been delivered or completed, or null. A missing or
     * malformed "time" becomes 08:00. The key has the form kind:id:date:time, for example
     * "task:42:<date>:08:00", and it ties onAlarm's delivery records to this check. The returned
     * time is clamped to at least 500 ms from now, so an overdue occurrence fires almost at once.
     */
    public static Occurrence nextOccurrence(Context context, JSONObject item, ZoneId zone) throws JSONException {
        LocalDate date = LocalDate.parse(item.getString("date"));
        String timeText = item.optString("time");
        LocalTime time = LocalTime.parse(timeText != null && Pattern.compile("([01]\\d|2[0-3]):[0-5]\\d").matcher(timeText).matches() ? timeText : "08:00");
        LocalDate today = LocalDate.now(zone);
        String repeat = item.optString("repeat", "none");
        SharedPreferences prefs = context.getSharedPreferences("beldaria-notifications", Context.MODE_PRIVATE);
        JSONObject delivered = new JSONObject(Objects.requireNonNull(prefs.getString("delivered", "{}")));
        LocalDate candidate = date;
        // Jump to the first repetition that is not before today
        if (repeat != null) {
            switch (repeat) {
                // Integer division rounds down to a whole number of steps. Weekly, with a start 10
                // days before today: 10 / 7 * 7 = 7, so the candidate is 3 days before today, and
                // the loop then moves it to 4 days after today.
                case "weekly", "daily" -> { long step = repeat.equals("weekly") ? 7 : 1; candidate = date.plusDays(Math.max(0, ChronoUnit.DAYS.between(date, today)) / step * step); }
                // Tries the start's day of month in the current month, but never goes earlier than
                // the start date itself.
                case "monthly" -> { candidate = dateInMonth(date, today.getYear(), today.getMonthValue()); if (candidate.compareTo(date) < 0) candidate = date; }
                case "yearly" -> { candidate = dateInMonth(date, Math.max(date.getYear(), today.getYear()), date.getMonthValue()); }
                default -> {}
            }
        }
        // At most four candidates are tried. If all four are delivered, completed or too old, the
        // item gets no alarm this round.
        for (int attempt = 0; attempt < 4; attempt++) {
            long at = candidate.atTime(time).atZone(zone).toInstant().toEpochMilli();
            String key = item.getString("kind") + ":" + item.getString("id") + ":" + candidate + ":" + time;
            // An occurrence qualifies only if it is not before today (except for "none"), has no
            // delivery record, is not the lastCompletedDate, and is at most 24 hours in the past.
            // A one-off item therefore still fires up to a day late.
            if ((Objects.equals(repeat, "none") || candidate.compareTo(today) >= 0) && !delivered.has(key) && !Objects.equals(item.optString("lastCompletedDate"), candidate.toString()) && at >= System.currentTimeMillis() - 24 * 60 * 60 * 1000L) return new Occurrence(Math.max(at, System.currentTimeMillis() + 500), key);
            if (repeat == null) return null;
            switch (repeat) {
                case "weekly" -> candidate = candidate.plusDays(7);
                case "daily" -> candidate = candidate.plusDays(1);
                // The day of month always comes from the original start, so a start on the 31st
                // gives 30 in a 30-day month and then 31 again, instead of drifting down.
                case "monthly" -> { LocalDate next = candidate.plusMonths(1); candidate = dateInMonth(date, next.getYear(), next.getMonthValue()); }
                case "yearly" -> candidate = dateInMonth(date, candidate.getYear() + 1, date.getMonthValue());
                // "none" and any unknown repeat value get only the first check.
                default -> { return null; }
            }
        }
        return null;
    }

    /**
     * Clamps the day to the month's length. Day 31 in a 30-day month gives 30; day 29 in a 28-day
     * February gives 28.
     */
    public static LocalDate dateInMonth(LocalDate day, int year, int month) {
        return LocalDate.of(year, month, Math.min(day.getDayOfMonth(), YearMonth.of(year, month).lengthOfMonth()));
    }

    public synchronized void onAlarm(Context context, Intent intent) throws JSONException {
        if (!areNotificationsAllowed(context)) return;
        SharedPreferences prefs = context.getSharedPreferences("beldaria-notifications", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("enabled", false) || !Objects.equals(getOwner(context), prefs.getString("owner", ""))) return;
        // The alarm URI path starts with the owner it was scheduled for
        Uri data = intent.getData();
        List<String> segments = data == null ? null : data.getPathSegments();
        String pathOwner = segments == null || segments.isEmpty() ? null : segments.get(0);
        // Drops alarms armed while another account was signed in, because the first path segment
        // is the owner stored at arming time.
        if (!Objects.equals(pathOwner, getOwner(context))) return;
        JSONObject plan = loadPlan(context);
        ZoneId zone; try { zone = ZoneId.of(plan.optString("zone", "UTC")); } catch (Exception e) { zone = ZoneId.of("UTC"); }
        JSONArray items = plan.optJSONArray("items");
        if (items == null) return;
        List<JSONObject> allItems = new ArrayList<>(items.length());
        for (int i = 0; i < items.length(); i++) allItems.add(items.getJSONObject(i));
        JSONObject selected = null;
        String intentId = intent.getStringExtra("id");
        String intentKind = intent.getStringExtra("kind");
        for (JSONObject item : allItems) {
            // The first item matching both the id and the kind extras is used.
            if (Objects.equals(item.optString("id"), intentId) && Objects.equals(item.optString("kind"), intentKind)) { selected = item; break; }
        }
        if (selected == null) return;
        Occurrence times = nextOccurrence(context, selected, zone);
        if (times == null) return;
        // The occurrence is computed again. If it now lies more than 2 s ahead, for example
        // because this one was already delivered or completed, the alarm is re-armed instead of
        // posting.
        if (times.at > System.currentTimeMillis() + 2000) { rescheduleNext(context); return; }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists does nothing, so calling this on every alarm is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) manager.createNotificationChannel(new NotificationChannel("beldaria-reminders", "Schedule and reminders", NotificationManager.IMPORTANCE_DEFAULT));
        JSONObject payload = new JSONObject().put("owner", getOwner(context)).put(Objects.equals(selected.optString("kind"), "task") ? "taskId" : "reminderId", selected.getString("id"));
        // The action is unique per kind and id. Intents that differ only in extras would match one
        // PendingIntent, so without it, items would overwrite each other's tap target.
        // FLAG_UPDATE_CURRENT refreshes the payload.
        PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent(context, ReminderOpen.class).setAction("beldaria.notification." + selected.optString("kind") + "." + selected.optString("id")).putExtra("beldaria-notification", payload.toString()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String title = Objects.requireNonNull(selected.optString("title"));
        Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, "beldaria-reminders") : new Notification.Builder(context))
                .setSmallIcon(R.drawable.beldaria_tile_plus).setContentTitle(title.length() > 500 ? title.substring(0, 500) : title)
                .setContentText(Objects.equals(selected.optString("kind"), "task") ? "Scheduled for today \u00b7 Next and Focus" : "Reminder for today").setAutoCancel(true).setVisibility(Notification.VISIBILITY_PRIVATE).setContentIntent(pending).build();
        // The occurrence key is the tag, so each occurrence gets its own notification, and posting
        // the same key again replaces it.
        manager.notify(times.key, 0, notification);
        JSONObject delivered = new JSONObject(Objects.requireNonNull(prefs.getString("delivered", "{}")));
        delivered.put(times.key, System.currentTimeMillis());
        Iterator<String> iterator = delivered.keys();
        // The keys are copied first so that entries can be removed while looping over them.
        List<String> keys = new ArrayList<>(); while (iterator.hasNext()) keys.add(iterator.next());
        // Forget delivery records older than 400 days
        for (String key : keys) if (delivered.optLong(key) < System.currentTimeMillis() - 400L * 24 * 60 * 60 * 1000) delivered.remove(key);
        prefs.edit().putString("delivered", delivered.toString()).apply();
        // Re-arms the alarm. The delivered key now makes nextOccurrence move past this occurrence.
        rescheduleNext(context);
    }

    public static boolean areNotificationsAllowed(Context context) {
        // The runtime permission exists only from Android 13. On every version, the app-level
        // notification switch must also be on.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) && context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    /**
     * The owner/kind/id path gives each item a distinct PendingIntent, even though every request
     * code is 0. cancelAllAlarms relies on rebuilding exactly this intent to cancel an alarm.
     */
    public static PendingIntent buildReminderIntent(Context context, JSONObject item) {
        SharedPreferences prefs = context.getSharedPreferences("beldaria-notifications", Context.MODE_PRIVATE);
        Uri uri = new Uri.Builder().scheme("beldaria-alarm").authority("reminder")
                .appendPath(prefs.getString("owner", "")).appendPath(item.optString("kind")).appendPath(item.optString("id")).build();
        return PendingIntent.getBroadcast(context, 0, new Intent(context, ReminderAlarm.class).setData(uri)
                .putExtra("kind", item.optString("kind")).putExtra("id", item.optString("id")),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Only alarms for items in the currently stored plan can be cancelled. Malformed entries are
     * skipped, and there is no 2000-item cap here.
     */
    public static void cancelAllAlarms(Context context) {
        JSONObject plan = loadPlan(context);
        JSONArray items = plan.optJSONArray("items");
        if (items == null) return;
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        int length = items.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                alarms.cancel(buildReminderIntent(context, item));
            } catch (Exception ignored) {
            }
        }
    }

    public static void scheduleSyncJob(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // An existing job is left alone, so repeated calls do not restart its 15-minute period.
        if (scheduler.getPendingJob(syncJobId) != null) return;
        scheduler.schedule(new JobInfo.Builder(syncJobId, new ComponentName(context, ReminderSyncJob.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPeriodic(15 * 60 * 1000).setPersisted(true).build());
    }

    /**
     * Posts the device id and token and expects the plan back. A 401 or 403 wipes all local state.
     * Any other non-200 status throws, including a redirect, because redirects are not followed.
     * The body is limited to 1,000,000 bytes and must name the same owner.
     */
    public void fetchPlan(Context context) throws IOException, JSONException {
        SharedPreferences prefs = context.getSharedPreferences("beldaria-notifications", Context.MODE_PRIVATE);
        String owner = prefs.getString("owner", "");
        if (owner == null) owner = "";
        if (!prefs.getBoolean("enabled", false) || !owner.equals(getOwner(context)) || owner.length() == 0) return;
        HttpURLConnection connection = (HttpURLConnection) new URL(supabaseUrl + "/rest/v1/rpc/notification_feed").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            String apiKey = prefs.getString("apiKey", "");
            connection.setRequestProperty("apikey", apiKey == null ? "" : apiKey);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject().put("device_id", prefs.getString("device", "")).put("device_token", prefs.getString("token", "")).toString().getBytes(StandardCharsets.UTF_8));
            }
            if (Arrays.asList(401, 403).contains(connection.getResponseCode())) { clearAll(context); return; }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IllegalArgumentException("Reminder sync unavailable");
            byte[] responseBytes;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192]; int read;
                while ((read = in.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    // Stops reading once the buffered body passes 1,000,000 bytes, instead of
                    // buffering an unbounded response.
                    if (output.size() > 1000000) throw new IllegalArgumentException("Failed requirement.");
                }
                responseBytes = output.toByteArray();
            }
            JSONObject plan = new JSONObject(new String(responseBytes, StandardCharsets.UTF_8));
            if (!Objects.equals(plan.getString("owner"), owner)) throw new IllegalArgumentException("Failed requirement.");
            // The network call runs outside the lock. The owner check and the swap of plan and
            // alarms are serialized with the other synchronized methods.
            synchronized (this) {
                // The account may have changed while the request was running
                if (!owner.equals(getOwner(context)) || !Objects.equals(prefs.getString("owner", ""), owner)) return;
                // Alarms are cancelled against the old plan before it is replaced. Otherwise,
                // items missing from the new plan could never be rebuilt for cancelling and would
                // stay armed.
                cancelAllAlarms(context);
                prefs.edit().putString("plan", plan.toString()).apply();
                instance.rescheduleNext(context);
            }
        } finally {
            connection.disconnect();
        }
    }
}
