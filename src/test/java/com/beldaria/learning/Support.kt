package com.beldaria.learning

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.Promise
import com.sun.net.httpserver.HttpsServer
import example.backend.ReminderBackend
import example.updates.UpdateServer
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

const val OWNER = "0f8fad5b-d9cb-469f-a165-70867728950e"
const val OTHER = "7c9e6679-7425-40de-944b-e07fc1f90ae7"

val app get() = RuntimeEnvironment.getApplication() as MainApplication

/** BeldariaNative as the app's package list hands it to React Native. */
fun module(context: BridgeReactContext = BridgeReactContext(app)): BeldariaNative {
    return app.packages.filterNot { it is BaseReactPackage }.flatMap { it.createNativeModules(context) }
        .filterIsInstance<BeldariaNative>().single()
}

/** What a promise got: resolved (code null) with a value, or rejected with a code and message. */
data class Reply(val code: String?, val value: Any?)

fun call(block: (Promise) -> Unit): Reply {
    val replies = ArrayBlockingQueue<Reply>(1)
    block(Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
        replies.offer(
            if (method.name == "resolve") Reply(null, args[0])
            else Reply(args[0] as? String, (args.firstOrNull { it is Throwable } as Throwable?)?.message),
        )
        null
    } as Promise)
    repeat(600) {
        idleMain()
        replies.poll(50, TimeUnit.MILLISECONDS)?.let { return it }
    }
    error("the promise was not settled")
}

fun resolved(value: Any?) = Reply(null, value)

/** Waits for the tasks queued on the module's worker before this call. */
fun BeldariaNative.drain() = call { nextCapture("", it) }

fun idleMain() = shadowOf(android.os.Looper.getMainLooper()).idle()

val standIns: Path = Path.of(System.getProperty("stand-ins.dir"))

/** A stand-in server, started once a JVM: each sandbox has class loaders of its own, port 443 is one. */
fun server(name: String, start: () -> HttpsServer) = System.getProperties().computeIfAbsent("stand-ins.$name") { start() } as HttpsServer

fun updateServer() = server("updates") { UpdateServer.start(standIns.resolve("downloads")) }

/** The reminder backend answering from [data], which tests write as the backend's store. */
fun backend(data: JSONObject) {
    val file = standIns.resolve("test-backend.json")
    Files.writeString(file, data.toString())
    server("backend") { ReminderBackend.start(file) }
}
