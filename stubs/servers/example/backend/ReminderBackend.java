// Stand-in for the reminder backend https://backend.example (gaps.md F). POST
// /rest/v1/rpc/notification_feed with the apikey header and {device_id, device_token} answers 401
// for an unknown key or device, else the plan {owner, zone, items} of the device's owner, from the
// data file it reads at each request (reminder-backend.json beside it: apiKeys, devices with
// owner, device_id and device_token, plans by owner); anything else is 404. It listens on port 443
// of the address that backend.example resolves to (-Djdk.net.hosts.file), with the TLS key of
// -Djavax.net.ssl.keyStore. JSON is read and written with org.json (on the class path through
// android-all).
package example.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReminderBackend {
    public static HttpsServer start(Path data) throws IOException, GeneralSecurityException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("backend.example", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path data) throws IOException {
        try (exchange) {
            if (!exchange.getRequestMethod().equals("POST")
                    || !exchange.getRequestURI().getPath().equals("/rest/v1/rpc/notification_feed")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body;
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject stored = new JSONObject(Files.readString(data));
                String owner = ownerOf(stored, exchange.getRequestHeaders().getFirst("apikey"),
                        request.optString("device_id"), request.optString("device_token"));
                if (owner == null) {
                    exchange.sendResponseHeaders(401, -1);
                    return;
                }
                JSONObject plan = stored.getJSONObject("plans").optJSONObject(owner);
                body = (plan == null ? new JSONObject() : plan).put("owner", owner).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    private static String ownerOf(JSONObject stored, String apiKey, String deviceId, String deviceToken) throws JSONException {
        JSONArray apiKeys = stored.getJSONArray("apiKeys");
        boolean knownKey = false;
        for (int i = 0; i < apiKeys.length(); i++) knownKey |= apiKeys.getString(i).equals(apiKey);
        if (!knownKey) return null;
        JSONArray devices = stored.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (device.getString("device_id").equals(deviceId) && device.getString("device_token").equals(deviceToken)) {
                return device.getString("owner");
            }
        }
        return null;
    }
}
