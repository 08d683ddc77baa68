package com.beldaria.learning;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.StatusBarManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.graphics.drawable.Icon;
import android.os.Looper;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.sun.net.httpserver.HttpsServer;

import example.backend.ReminderBackend;
import example.updates.UpdateServer;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatusBarManager;

/**
 * Plays React Native's part, which cannot run here, around BeldariaNative: starts the two stand-in
 * servers, then under Robolectric takes the module from the app's package list, calls initialize
 * and runs the calls of the file given (one a line: the method name and its arguments as a JSON
 * array), appending a promise where the method takes one and printing what it resolves or rejects.
 * Around the calls it does the user's part (permissions, the add-tile dialog), the device's (the
 * notes role), React Native's (the open MainActivity handed to the context) and the JavaScript's.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        Path standIns = Path.of(System.getProperty("stand-ins.dir"));
        Path backendData = Files.copy(Path.of("stubs/servers/example/backend/reminder-backend.json"),
                standIns.resolve("reminder-backend.json"), StandardCopyOption.REPLACE_EXISTING);
        HttpsServer updates = UpdateServer.start(standIns.resolve("downloads"));
        HttpsServer backend = ReminderBackend.start(backendData);
        System.setProperty("example.calls", args[0]);
        System.setProperty("example.backend", backendData.toString());
        Result result = JUnitCore.runClasses(Calls.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        updates.stop(0);
        backend.stop(0);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {ArchiveSigners.class, TileDialog.class})
    public static class Calls {
        @Test
        public void run() throws Exception {
            MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            System.out.println("(user) notifications allowed, installs from Compass allowed");
            ArchiveSigners.signInstalledApp(app);
            System.out.println("(host) supplies the signing certificates of the update APK and of the installed app (ArchiveSigners): Robolectric cannot read them");
            shadowOf(app.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_NOTES);
            System.out.println("(device) offers the notes role");
            BridgeReactContext context = new BridgeReactContext(app);
            // A ReactActivity cannot be created here: the app's MainActivity is only built, then handed over as the resumed one.
            context.onHostResume(Robolectric.buildActivity(MainActivity.class).get());
            System.out.println("(React Native) Compass is open: its MainActivity handed to the context");
            // React Native's own packages (BaseReactPackage) hand out their modules lazily by name.
            NativeModule module = app.getPackages().stream()
                    .filter(reactPackage -> !(reactPackage instanceof BaseReactPackage))
                    .flatMap(reactPackage -> reactPackage.createNativeModules(context).stream())
                    .filter(candidate -> candidate.getName().equals("BeldariaNative"))
                    .findFirst().orElseThrow();
            module.initialize();
            for (String line : Files.readAllLines(Path.of(System.getProperty("example.calls")))) {
                if (line.isBlank()) continue;
                String[] call = line.trim().split("\\s+", 2);
                String result = run(module, call[0], new JSONArray(call.length > 1 ? call[1] : "[]"));
                System.out.println(call[0] + " -> " + result);
                if (call[0].equals("prepareNotifications") && result.startsWith("resolved ")) {
                    register(new JSONObject(result.substring("resolved ".length())));
                }
            }
        }

        private static String run(NativeModule module, String name, JSONArray arguments) throws Exception {
            Method method = Arrays.stream(module.getClass().getMethods())
                    .filter(candidate -> candidate.getName().equals(name) && candidate.isAnnotationPresent(ReactMethod.class))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("No method " + name));
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < arguments.length(); i++) values[i] = arguments.get(i);
            CompletableFuture<String> answer = new CompletableFuture<>();
            boolean promised = types.length > 0 && types[types.length - 1] == Promise.class;
            if (promised) values[types.length - 1] = promise(answer);
            method.invoke(module, values);
            if (!promised) return "(returns nothing)";
            for (long end = System.currentTimeMillis() + 60_000; !answer.isDone(); Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) return "no answer within 60 s";
            }
            return answer.get();
        }

        private static Promise promise(CompletableFuture<String> answer) {
            return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class}, (proxy, method, args) -> {
                if (method.getName().equals("resolve")) answer.complete("resolved " + args[0]);
                if (!method.getName().equals("reject")) return null;
                String message = args.length > 1 && args[1] instanceof String text ? text : null;
                for (Object arg : args) {
                    if (arg instanceof Throwable error) message = error.getMessage() != null ? error.getMessage() : error.toString();
                }
                answer.complete("rejected " + args[0] + ": " + message);
                return null;
            });
        }

        /** The JavaScript's part: registers the device prepareNotifications returns with the backend. */
        private static void register(JSONObject device) throws Exception {
            Path data = Path.of(System.getProperty("example.backend"));
            JSONObject stored = new JSONObject(Files.readString(data));
            stored.getJSONArray("devices").put(new JSONObject().put("owner", device.getString("owner"))
                    .put("device_id", device.getString("deviceId")).put("device_token", device.getString("token")));
            Files.writeString(data, stored.toString(2));
            System.out.println("(JavaScript) device " + device.getString("deviceId") + " registered with the reminder backend");
        }
    }

    /** The user's part in the system's "add tile" dialog, which Robolectric does not answer. */
    @Implements(StatusBarManager.class)
    public static class TileDialog extends ShadowStatusBarManager {
        private static final Set<ComponentName> added = new HashSet<>();

        @Implementation
        protected void requestAddTileService(ComponentName tile, CharSequence label, Icon icon, Executor executor, Consumer<Integer> result) {
            System.out.println("(user) adds the tile \"" + label + "\" that Compass offers");
            executor.execute(() -> result.accept(added.add(tile)
                    ? StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED : StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ALREADY_ADDED));
        }
    }
}
