/*
 * Checks the in-app update flow against the update server. checkUpdate fetches
 * android-version.json, verifies the described APK and keeps it in the updates folder under its
 * version-numbered name, and installUpdate hands that file to the package installer through a
 * content URI. checkWith swaps the served description for a single call.
 */
package com.beldaria.learning

import java.io.File
import java.security.MessageDigest
import java.util.HexFormat
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ArchiveSigners::class])
class UpdateTest {
    private val updates = File(app.filesDir, "updates")
    private val apk = standIns.resolve("downloads/compass-15.apk").toFile()
    private val module = module()

    @Before
    fun allowInstalls() {
        updateServer()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        ArchiveSigners.signInstalledApp(app)
    }

    /** Has the update server describe its APK otherwise, for one check. */
    private fun checkWith(change: JSONObject.() -> Unit): Reply {
        // Describes the file as it really is (its size, its SHA-256, version code 15 and a path on
        // the same server); change then overrides one field.
        val described = JSONObject().put("versionCode", 15).put("version", "1.5").put("bytes", apk.length())
            .put("sha256", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(apk.readBytes())))
            .put("url", "/downloads/compass-15.apk").apply(change).toString().toByteArray()
        val server = updateServer()
        server.createContext("/downloads/android-version.json") { exchange ->
            exchange.sendResponseHeaders(200, described.size.toLong())
            exchange.responseBody.use { it.write(described) }
        }
        try {
            return call { module.checkUpdate(it) }
        } finally {
            // Removing the context in finally restores the server's usual description for later
            // checks, even when the call fails.
            server.removeContext("/downloads/android-version.json")
        }
    }

    @Test
    fun aGoodUpdateIsCheckedThenHandedToTheInstaller() {
        assertEquals(resolved("1.5"), call { module.checkUpdate(it) })
        assertEquals(resolved("installer"), call { module.installUpdate(it) })
        val installer = shadowOf(app).nextStartedActivity
        assertEquals("content://com.beldaria.learning.updates/updates/beldaria-15.apk", installer.dataString)
        assertEquals("application/vnd.android.package-archive", installer.type)

        // One extra byte breaks both size and hash, so installUpdate checks the file again and
        // rejects it.
        File(updates, "beldaria-15.apk").appendBytes(byteArrayOf(0))
        assertEquals("INSTALL", call { module.installUpdate(it) }.code)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        // The permission answer comes before verification, since the file is still corrupt at this
        // point.
        assertEquals(resolved("permission"), call { module.installUpdate(it) })
    }

    @Test
    fun noNewerVersionEmptiesTheUpdatesFolder() {
        assertEquals(resolved("1.5"), call { module.checkUpdate(it) })
        // An older version code resolves null and removes the downloaded files, after which
        // install has nothing to install.
        assertEquals(resolved(null), checkWith { put("versionCode", 14) })
        assertFalse(File(updates, "ready.json").exists() || File(updates, "beldaria-15.apk").exists())
        assertEquals("INSTALL", call { module.installUpdate(it) }.code)
    }

    @Test
    fun descriptionsThatDoNotMatchTheFileOrHostAreRejected() {
        // A size or hash mismatch fails verification; a host other than the server's, a zero size
        // and version code 16 each fail with their own messages.
        assertEquals(Reply("UPDATE", "Update verification failed"), checkWith { put("bytes", apk.length() + 1) })
        assertEquals(Reply("UPDATE", "Update verification failed"), checkWith { put("sha256", "0".repeat(64)) })
        assertEquals(Reply("UPDATE", "Failed requirement."), checkWith { put("url", "https://elsewhere.example/downloads/compass-15.apk") })
        assertEquals(Reply("UPDATE", "Invalid update size"), checkWith { put("bytes", 0) })
        assertEquals(Reply("UPDATE", "Failed requirement."), checkWith { put("versionCode", 16) })
        // None of the rejected checks may leave an APK behind.
        assertFalse(updates.list()!!.any { it.endsWith(".apk") })
    }
}
