/*
 * Exposes a React Native bridge module that lets JavaScript manage the stored owner, app
 * self-updates, home-screen shortcuts, a quick-settings tile, the notes role, inbox captures and
 * reminder notifications. Calls that touch storage or helpers are queued on one single-thread
 * worker, so they run one at a time in arrival order. Update checks run on a separate
 * single-thread executor. The owner id kept in the "beldaria-native" preferences is shared state:
 * changing it resets reminders and accents, and later accent and refresh calls act only while
 * their owner still matches it. installUpdate depends on the ready.json record that a successful
 * checkUpdate writes.
 */
package com.beldaria.learning

import android.app.Activity
import android.app.StatusBarManager
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.Signature
import android.content.pm.PackageManager
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.regex.Pattern

import org.json.JSONObject

import unnamed.NativeBridge
import unnamed.Log
import unnamed.AiShortcuts
import unnamed.ReminderScheduler
import unnamed.InboxShortcuts
import unnamed.UpdateEvents

class BeldariaNative(private val app: ReactApplicationContext) : ReactContextBaseJavaModule(app) {
    /**
     * Runs every background task except updates; FIFO order means owner defaults queued by
     * setOwner run before an accent queued just after it.
     */
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * Kept apart from the worker so a long APK download never delays other tasks, while two
     * checkUpdate calls still run one after another rather than in the same directory at once.
     */
    private val updater = Executors.newSingleThreadExecutor()

    /**
     * JavaScript looks the module up under this name.
     */
    override fun getName() = "BeldariaNative"

    override fun initialize() {
        super.initialize()
        // Widget and shortcut refresh is moved off the calling thread so module startup does not
        // wait for it.
        worker.execute { initializeBody(this) }
    }

    @ReactMethod
    fun setOwner(owner: String) {
        val uuid = Pattern.compile("[a-fA-F0-9-]{36}")
        // An empty owner skips the format check and is stored as is; any other value must be
        // exactly 36 hex digits or hyphens, or the call is dropped silently.
        if (owner.isNotEmpty() && !uuid.matcher(owner).matches()) return
        val prefs = app.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE)
        // Read before the write so that only a real change, including to or from empty, triggers
        // the reset of reminders and accents.
        val unchanged = prefs.getString("owner", "") == owner
        prefs.edit().putString("owner", owner).apply()
        if (!unchanged) worker.execute { applyOwnerDefaults(this) }
    }

    @ReactMethod
    fun checkUpdate(promise: Promise) = updater.execute { runUpdateCheck(this, promise) }

    @ReactMethod
    fun installUpdate(promise: Promise) {
        try {
            // On Android 8+ without install permission, this opens the per-app unknown-sources
            // screen and resolves "permission", so the caller is expected to call again once the
            // user allows it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !app.packageManager.canRequestPackageInstalls()) {
                app.startActivity(
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${app.packageName}"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                promise.resolve("permission")
                return
            }
            val dir = File(app.filesDir, "updates")
            // ready.json is written only after checkUpdate has verified an APK; if it is absent,
            // readText throws and the promise rejects with INSTALL.
            val meta = JSONObject(File(dir, "ready.json").readText())
            val code = meta.getLong("versionCode")
            val file = File(dir, "beldaria-$code.apk")
            // Hash and package checks are repeated here instead of being taken from checkUpdate,
            // so a file that no longer matches ready.json is refused.
            require(sha(file) == meta.getString("sha256"))
            verifyPackage(file, code)
            val installer = FileProvider.getUriForFile(app, "${app.packageName}.updates", file)
            app.startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setDataAndType(installer, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
            // Resolves once the installer screen is launched, not when installation finishes.
            promise.resolve("installer")
        } catch (t: Throwable) {
            promise.reject("INSTALL", t)
        }
    }

    @ReactMethod
    fun notificationTarget(owner: String, promise: Promise) {
        val preferences = app.getSharedPreferences("beldaria-notifications", Context.MODE_PRIVATE)
        val payload = preferences.getString("pending-target", null)
        if (payload == null) {
            promise.resolve(null)
            return
        }
        try {
            val target = JSONObject(payload)
            // With an empty owner the entry stays stored and null is returned; with any other
            // owner the entry is consumed and the payload is returned only if its owner field
            // matches, so a mismatched target is discarded.
            if (owner.isNotEmpty()) {
                preferences.edit().remove("pending-target").apply()
                promise.resolve(payload.takeIf { target.optString("owner") == owner })
            } else {
                promise.resolve(null)
            }
        } catch (_: Exception) {
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun pinSection(section: String, promise: Promise) {
        try {
            // The helper's result goes to JavaScript unchanged; any exception becomes a SHORTCUT
            // rejection.
            promise.resolve(AiShortcuts.requestPinShortcut(app, section))
        } catch (t: Throwable) {
            promise.reject("SHORTCUT", t)
        }
    }

    @ReactMethod
    fun pinInbox(promise: Promise) {
        try {
            // Pinned shortcuts need Android 8; older versions and launchers without pin support
            // both resolve "unsupported".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                promise.resolve("unsupported")
                return
            }
            val manager = app.getSystemService(ShortcutManager::class.java)
            if (!manager.isRequestPinShortcutSupported) {
                promise.resolve("unsupported")
                return
            }
            InboxShortcuts.INSTANCE.refreshWidgets(app)
            // requestPinShortcut only reports whether the request was sent, so "requested" does
            // not mean the user accepted it.
            promise.resolve(
                if (manager.requestPinShortcut(InboxShortcuts.INSTANCE.createShortcut(app), null)) "requested"
                else "unsupported",
            )
        } catch (t: Throwable) {
            promise.reject("SHORTCUT", t)
        }
    }

    @ReactMethod
    fun addInboxTile(promise: Promise) {
        // Tile requests need Android 13; earlier versions resolve "manual" so the user adds the
        // tile by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            promise.resolve("manual")
            return
        }
        try {
            val manager = app.getSystemService(StatusBarManager::class.java)
            // The promise is settled later on the main thread when the system reports the user's
            // choice; any other result, including a denial, maps to "manual".
            manager.requestAddTileService(
                ComponentName(app, InboxTileService::class.java),
                "Compass Inbox",
                Icon.createWithResource(app, R.drawable.beldaria_tile_plus),
                app.mainExecutor,
            ) { result ->
                promise.resolve(
                    when (result) {
                        StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED -> "added"
                        StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ALREADY_ADDED -> "already"
                        else -> "manual"
                    },
                )
            }
        } catch (t: Throwable) {
            promise.reject("TILE", t)
        }
    }

    @ReactMethod
    fun requestNotesRole(promise: Promise) {
        try {
            // The notes role exists only from Android 14, and even then the device may not offer
            // it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                promise.resolve("unsupported")
                return
            }
            val manager = app.getSystemService(RoleManager::class.java)
            if (!manager.isRoleAvailable(RoleManager.ROLE_NOTES)) {
                promise.resolve("unsupported")
                return
            }
            if (manager.isRoleHeld(RoleManager.ROLE_NOTES)) {
                promise.resolve("already")
                return
            }
            // A foreground activity is needed to show the request; without one, error throws and
            // the promise rejects with NOTES.
            val activity = app.currentActivity ?: error("Open Compass before configuring notes")
            activity.runOnUiThread { startNotesRoleRequest(activity, manager) }
            // Resolves as soon as the request is posted to the UI thread, before the user answers;
            // the outcome comes back as an activity result under request code 742.
            promise.resolve("requested")
        } catch (t: Throwable) {
            promise.reject("NOTES", t)
        }
    }

    @ReactMethod
    fun nextCapture(owner: String, promise: Promise) {
        // Runs on the worker so a lookup stays ordered after acknowledgements queued earlier.
        worker.execute { nextCaptureBody(promise, this, owner) }
    }

    @ReactMethod
    fun acknowledgeCapture(id: String, owner: String) {
        // Fire and forget: runCatching swallows any delete failure, so JavaScript gets no signal.
        worker.execute { acknowledgeCaptureBody(this, id, owner) }
    }

    @ReactMethod
    fun configureNotifications(owner: String, key: String, promise: Promise) =
        worker.execute { configureNotificationsAsync(this, owner, key, promise) }

    @ReactMethod
    fun prepareNotifications(owner: String, promise: Promise) {
        try {
            // Unlike the other notification calls, this runs on the calling bridge thread, not the
            // worker.
            promise.resolve(ReminderScheduler.instance.registerDevice(app, owner))
        } catch (t: Throwable) {
            promise.reject("NOTIFICATIONS", t)
        }
    }

    @ReactMethod
    fun refreshNotifications(owner: String, promise: Promise) =
        worker.execute { refreshNotificationsForOwner(this, owner, promise) }

    @ReactMethod
    fun exactNotifications(promise: Promise) {
        try {
            // Requires a foreground activity even on versions that need no settings screen.
            val activity = app.currentActivity ?: error("Open Compass first")
            // On Android 12+ without exact-alarm permission, the settings screen opens; the status
            // is resolved right away, so it shows the state before the user returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !ReminderScheduler.canScheduleExactAlarms(app)
            ) {
                activity.startActivity(
                    Intent(
                        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                        Uri.parse("package:${app.packageName}"),
                    ),
                )
            }
            promise.resolve(ReminderScheduler.getStatus(app))
        } catch (t: Throwable) {
            promise.reject("NOTIFICATIONS", t)
        }
    }

    @ReactMethod
    fun notificationStatus(promise: Promise) =
        promise.resolve(ReminderScheduler.getStatus(app))

    @ReactMethod
    fun disableNotifications() = worker.execute { disableOwnerNotifications(this) }

    @ReactMethod
    fun setAiShortcutAccent(owner: String, color: String) {
        val uuid = Pattern.compile("[a-fA-F0-9-]{36}")
        if (!uuid.matcher(owner).matches()) return
        // Bad input is dropped silently; the color must be # followed by six hex digits, such as
        // #1a2b3c.
        if (!Pattern.compile("^#[0-9a-fA-F]{6}$").matcher(color).matches()) return
        // The owner is checked again on the worker against the stored one, so an accent queued for
        // a previous owner is not applied after setOwner switches owners.
        worker.execute { applyAiAccentForOwner(this, owner, color) }
    }

    @ReactMethod
    fun setInboxAccent(owner: String, color: String) {
        val uuid = Pattern.compile("[a-fA-F0-9-]{36}")
        if (!uuid.matcher(owner).matches()) return
        if (!Pattern.compile("^#[0-9a-fA-F]{6}$").matcher(color).matches()) return
        // Same validation and deferred owner check as setAiShortcutAccent, applied to the inbox
        // accent.
        worker.execute { applyInboxAccentForOwner(this, owner, color) }
    }

    /**
     * Opens a GET and returns it only for status 200; any other status, including a redirect
     * because redirects are not followed, disconnects, logs and returns null.
     */
    private fun connection(address: String): HttpURLConnection? {
        val c = URL(address).openConnection() as HttpURLConnection
        // 20 s to connect and 30 s between reads; a timeout throws, and callers turn that into a
        // rejection.
        c.connectTimeout = 20_000
        c.readTimeout = 30_000
        c.instanceFollowRedirects = false
        c.setRequestProperty("Cache-Control", "no-cache")
        return if (c.responseCode == 200) c else null.also {
            c.disconnect()
            Log.fail("Update server unavailable")
        }
    }

    /**
     * Streams the file in 64 KiB chunks, so an APK of up to 150 MiB is never held in memory at
     * once.
     */
    private fun sha(file: File): String {
        val h = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                h.update(buffer, 0, n)
            }
        }
        // Each of the 32 digest bytes becomes two lowercase hex digits, so byte -1 gives ff; the
        // result is the 64-character form compared with the metadata.
        return h.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * Throws unless the archive parses, has this app's package name, and has a version code above
     * 14 equal to the expected one. It must also have exactly the installed app's signing
     * certificates. Each failure is logged before it throws.
     */
    private fun verifyPackage(file: File, code: Long) {
        // Android 9+ reads signing info; older versions fall back to the deprecated signatures
        // field.
        val packageFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        }
        val downloaded = app.packageManager.getPackageArchiveInfo(file.path, packageFlags)
        if (downloaded == null) {
            Log.fail("Invalid APK")
            error("Invalid APK")
        }
        val current = app.packageManager.getPackageInfo(app.packageName, packageFlags)
        val version = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            downloaded.longVersionCode
        } else {
            @Suppress("DEPRECATION") downloaded.versionCode.toLong()
        }
        if (!(downloaded.packageName == app.packageName &&
                code > 14 &&
                version == code)
        ) {
            Log.fail("Failed requirement.")
            error("Failed requirement.")
        }
        // The update must be signed with the same certificates as the installed app.
        val downloadedSigners: Array<Signature>? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                downloaded.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION") downloaded.signatures
            }
        val currentSigners: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            current.signingInfo?.apkContentsSigners
        } else {
            @Suppress("DEPRECATION") current.signatures
        }
        // A missing or empty signer list on either side counts as a mismatch rather than being
        // skipped.
        if (downloadedSigners.isNullOrEmpty() || currentSigners.isNullOrEmpty()) {
            Log.fail("Update signing certificate differs")
            error("Update signing certificate differs")
        }
        // Set comparison ignores order but still needs identical certificates, so an extra signer
        // on either side fails.
        val downloadedCertificates =
            downloadedSigners.map { it.toCharsString() }.toSet()
        val currentCertificates =
            currentSigners.map { it.toCharsString() }.toSet()
        if (downloadedCertificates != currentCertificates) {
            Log.fail("Update signing certificate differs")
            error("Update signing certificate differs")
        }
    }

    /**
     * Static helpers called from the executor lambdas with the module passed in explicitly; each
     * one forwards to an instance body or a helper.
     */
    companion object {
        @JvmStatic
        private fun applyOwnerDefaults(module: BeldariaNative) = module.setOwnerBody(module)

        @JvmStatic
        private fun runUpdateCheck(module: BeldariaNative, promise: Promise) =
            module.checkUpdateBody(module, promise)

        @JvmStatic
        private fun applyAiAccentForOwner(
            module: BeldariaNative,
            owner: String,
            color: String,
        ) = module.setAiShortcutAccentBody(module, owner, color)

        @JvmStatic
        private fun applyInboxAccentForOwner(
            module: BeldariaNative,
            owner: String,
            color: String,
        ) = module.setInboxAccentBody(module, owner, color)

        @JvmStatic
        private fun nextCaptureBody(promise: Promise, module: BeldariaNative, owner: String) {
            try {
                promise.resolve(NativeBridge.findInboxCaptureJson(module.app, owner))
            } catch (t: Throwable) {
                promise.reject("CAPTURE", t)
            }
        }

        @JvmStatic
        private fun acknowledgeCaptureBody(
            module: BeldariaNative,
            id: String,
            owner: String,
        ) {
            runCatching { NativeBridge.deleteInboxCapture(module.app, id, owner) }
        }

        @JvmStatic
        private fun configureNotificationsAsync(
            module: BeldariaNative,
            owner: String,
            key: String,
            promise: Promise,
        ) {
            try {
                ReminderScheduler.instance.enable(module.app, owner, key)
                promise.resolve(ReminderScheduler.getStatus(module.app))
            } catch (t: Throwable) {
                promise.reject("NOTIFICATIONS", t)
            }
        }

        @JvmStatic
        private fun refreshNotificationsForOwner(
            module: BeldariaNative,
            owner: String,
            promise: Promise,
        ) {
            try {
                // Plans are fetched only while the caller's owner is still the stored one; the
                // status is resolved either way.
                val current = module.app.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE)
                    .getString("owner", "")
                if (current == owner) ReminderScheduler.instance.fetchPlan(module.app)
                promise.resolve(ReminderScheduler.getStatus(module.app))
            } catch (t: Throwable) {
                promise.reject("NOTIFICATIONS", t)
            }
        }

        @JvmStatic
        private fun disableOwnerNotifications(module: BeldariaNative) {
            ReminderScheduler.instance.clearAll(module.app)
        }

        @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        @JvmStatic
        private fun startNotesRoleRequest(activity: Activity, manager: RoleManager) {
            activity.startActivityForResult(
                manager.createRequestRoleIntent(RoleManager.ROLE_NOTES),
                742,
            )
        }
    }

    private fun initializeBody(module: BeldariaNative) {
        InboxShortcuts.INSTANCE.refreshWidgets(module.app)
        AiShortcuts.INSTANCE.refreshShortcuts(module.app)
    }

    /**
     * Runs after an owner change: the previous owner's reminders are cleared and both accents
     * reset to the same fixed color.
     */
    private fun setOwnerBody(module: BeldariaNative) {
        ReminderScheduler.instance.clearAll(module.app)
        InboxShortcuts.INSTANCE.setAccentColor(module.app, "#a49af5")
        AiShortcuts.INSTANCE.setAccentColor(module.app, "#a49af5")
    }

    /**
     * Fetches version metadata, downloads and verifies the APK unless a matching one is already
     * present, and records it in ready.json for installUpdate. Resolves the version label, or null
     * when no newer code is offered; any failure rejects with UPDATE.
     */
    private fun checkUpdateBody(module: BeldariaNative, promise: Promise) {
        try {
            val directory = File(module.app.filesDir, "updates").apply { mkdirs() }
            // Drop partial downloads and anything older than a week.
            directory.listFiles()?.filter { child ->
                child.name.endsWith(".part") ||
                    System.currentTimeMillis() - child.lastModified() > 7 * 24 * 60 * 60 * 1000L
            }?.forEach { it.delete() }
            // A non-200 answer makes connection return null, so !! throws and the promise rejects.
            val conn = module.connection("https://updates.example/downloads/android-version.json")!!
            val text = try {
                // Metadata must be under 10,000 characters; the connection is closed on both the
                // success and failure paths.
                conn.inputStream.bufferedReader().use { reader ->
                    reader.readText().also { require(it.length < 10_000) }
                }
            } catch (error: Throwable) {
                conn.disconnect()
                throw error
            }
            conn.disconnect()
            val metadata = JSONObject(text)
            val code = metadata.getLong("versionCode")
            // Version codes up to 14 count as no update: the up-to-date event fires and null is
            // resolved.
            if (code <= 14) {
                UpdateEvents.onUpToDate(module.app)
                promise.resolve(null)
                return
            }
            val apkSize = metadata.getLong("bytes")
            // Allows 1 byte up to 150 MiB, which is 157,286,400 bytes.
            require(apkSize in 1L..150 * 1024 * 1024L) { "Invalid update size" }
            val sha = metadata.getString("sha256").lowercase()
            require(Pattern.compile("[0-9a-f]{64}").matcher(sha).matches())
            // A relative url resolves against the update host, while an absolute one keeps its own
            // host. The check below then allows only https to that host on the default port, under
            // /downloads/, with no user info.
            val download = URL(URL("https://updates.example"), metadata.getString("url"))
            require(
                download.protocol == "https" &&
                    download.host == "updates.example" &&
                    download.port == -1 &&
                    download.path.startsWith("/downloads/") &&
                    download.userInfo == null,
            )
            val destination = File(directory, "beldaria-$code.apk")
            // An existing APK is reused only if both size and hash match; otherwise the whole
            // directory, including any old ready.json, is cleared before downloading.
            if (!destination.exists() || destination.length() != apkSize || module.sha(destination) != sha) {
                directory.listFiles()?.forEach { it.delete() }
                val partial = File(directory, "beldaria-$code.part")
                val downloadConnection = module.connection(download.toString())!!
                try {
                    downloadConnection.inputStream.use { input ->
                        partial.outputStream().use { output ->
                            val buffer = ByteArray(64 * 1024)
                            // The running count stops a response larger than advertised before it
                            // is fully written; with bytes 1000, a read that takes the total past
                            // 1000 throws.
                            var written = 0L
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                written += n
                                require(written <= apkSize)
                                output.write(buffer, 0, n)
                            }
                        }
                    }
                    // The length check also catches a response shorter than advertised.
                    require(partial.length() == apkSize && module.sha(partial) == sha) {
                        "Update verification failed"
                    }
                    module.verifyPackage(partial, code)
                    // A file named beldaria-<code>.apk only appears through this rename, after the
                    // size, hash and package checks have all passed.
                    check(partial.renameTo(destination))
                    downloadConnection.disconnect()
                } catch (error: Throwable) {
                    // Any failure deletes the partial file so the next run starts clean.
                    partial.delete()
                    downloadConnection.disconnect()
                    throw error
                }
            }
            // Runs for both fresh and reused files, so a reused APK passes the same package
            // checks.
            module.verifyPackage(destination, code)
            // Written last, after every check has passed, so installUpdate never finds a record
            // for an unverified file.
            File(directory, "ready.json").writeText(
                JSONObject()
                    .put("versionCode", code)
                    .put("sha256", sha)
                    .toString(),
            )
            // Resolves the readable version if the metadata has one, otherwise the code as text,
            // so 15 becomes "15".
            promise.resolve(metadata.optString("version", code.toString()))
        } catch (t: Throwable) {
            promise.reject("UPDATE", t)
        }
    }

    /**
     * Compares against the owner stored when the task runs, not when it was queued.
     */
    private fun setAiShortcutAccentBody(module: BeldariaNative, owner: String, color: String) {
        val current = module.app.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE)
            .getString("owner", "")
        if (current == owner) AiShortcuts.INSTANCE.setAccentColor(module.app, color)
    }

    private fun setInboxAccentBody(module: BeldariaNative, owner: String, color: String) {
        val current = module.app.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE)
            .getString("owner", "")
        if (current == owner) InboxShortcuts.INSTANCE.setAccentColor(module.app, color)
    }
}
