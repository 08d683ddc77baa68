// Stand-in for the update server https://updates.example (gaps.md F). It serves a folder:
// GET /downloads/android-version.json describes its newest APK (versionCode and version from the
// .properties file beside it, bytes and sha256 computed from the file, url under /downloads/),
// GET /downloads/<file> serves one of its files, anything else is 404. It listens on port 443 of
// the address that updates.example resolves to (-Djdk.net.hosts.file), with the TLS key of
// -Djavax.net.ssl.keyStore.
package example.updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLContext;

public final class UpdateServer {
    public static HttpsServer start(Path folder) throws IOException, GeneralSecurityException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("updates.example", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path folder) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith("/downloads/") ? path.substring("/downloads/".length()) : "";
            Path file = folder.resolve(name);
            byte[] body = !exchange.getRequestMethod().equals("GET") || name.isEmpty() || name.contains("/") ? null
                    : name.equals("android-version.json") ? describeNewest(folder)
                    : Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    private static byte[] describeNewest(Path folder) throws IOException {
        List<Path> apks;
        try (var files = Files.list(folder)) {
            apks = files.filter(file -> file.toString().endsWith(".apk")).toList();
        }
        Path newest = null;
        Properties newestAbout = null;
        for (Path apk : apks) {
            Properties about = new Properties();
            try (InputStream in = Files.newInputStream(Path.of(apk.toString().replaceAll("\\.apk$", ".properties")))) {
                about.load(in);
            }
            if (newest == null || versionCode(about) > versionCode(newestAbout)) {
                newest = apk;
                newestAbout = about;
            }
        }
        if (newest == null) return null;
        byte[] bytes = Files.readAllBytes(newest);
        String sha256;
        try {
            sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        return String.format("{\"versionCode\":%d,\"version\":\"%s\",\"bytes\":%d,\"sha256\":\"%s\",\"url\":\"/downloads/%s\"}",
                versionCode(newestAbout), newestAbout.getProperty("version"), bytes.length, sha256, newest.getFileName())
                .getBytes(StandardCharsets.UTF_8);
    }

    private static long versionCode(Properties about) {
        return Long.parseLong(about.getProperty("versionCode"));
    }
}
