package com.beldaria.learning

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.Promise
import java.lang.reflect.Proxy
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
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
