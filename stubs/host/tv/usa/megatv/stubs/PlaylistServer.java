// Stand-in for the maker's playlist-information server (POST /api/playlist_information, host
// playlist-server.example, plus the APK it links) and its lock service (POST
// /HeavyMetal/api/mega/changeLockState, host lockservice.example): one HTTPS server on 127.0.0.1:443
// with the self-signed key in target/stub-tls.p12. It answers per device (the MAC) from
// stubs/data/playlist_information.json and the lock states it stored. As a licence server it always
// refuses: is_trial stays below 2 and expire_date is never later than yesterday, whatever the data say.
package tv.usa.megatv.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PlaylistServer {
    static final Map<String, String> LOCKS = new ConcurrentHashMap<>();
    static Map<String, AtomicInteger> served;

    static void start() throws Exception {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.p12")))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", PlaylistServer::handle);
        server.setExecutor(StubServers.POOL);
        served = StubServers.served("playlist");
        server.start();
    }

    /** Requests this server got whose path starts with pathPrefix. */
    public static int requestCount(String pathPrefix) {
        return StubServers.requestCount("playlist", pathPrefix);
    }

    static void handle(HttpExchange ex) throws IOException {
        StubServers.count(served, ex);
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/apk/app.apk")) {
            StubServers.send(ex, 200, "application/vnd.android.package-archive", "stand-in APK of tv.usa.megatv".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!path.equals("/api/playlist_information") && !path.equals("/HeavyMetal/api/mega/changeLockState")) {
            StubServers.json(ex, 404, Map.of("status", "not found"));
            return;
        }
        Map<String, String> request = fields(body);
        String mac = request.get("mac_address");
        String state = request.get("state");
        if (!ex.getRequestMethod().equals("POST") || mac == null || mac.isEmpty()) {
            StubServers.json(ex, 400, Map.of("status", "error"));
        } else if (path.equals("/api/playlist_information")) {
            StubServers.json(ex, 200, appInfo(mac));
        } else if ("on".equalsIgnoreCase(state) || "off".equalsIgnoreCase(state)) {
            LOCKS.put(mac, state.toLowerCase());
            StubServers.json(ex, 200, Map.of("status", "success"));
        } else {
            StubServers.json(ex, 400, Map.of("status", "error"));
        }
    }

    /** The fields of a JSON object body, or of a form body. */
    static Map<String, String> fields(String body) {
        try {
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                map.put(e.getKey(), e.getValue().getAsString());
            }
            return map;
        } catch (RuntimeException notJson) {
            return StubServers.params(body);
        }
    }

    static JsonObject appInfo(String mac) throws IOException {
        JsonObject data = StubServers.read("playlist_information.json").getAsJsonObject();
        JsonObject info = data.getAsJsonObject("defaults").deepCopy();
        JsonObject device = data.getAsJsonObject("devices").getAsJsonObject(mac);
        if (device != null) {
            device.entrySet().forEach(e -> info.add(e.getKey(), e.getValue()));
        }
        info.add("languages", data.get("languages"));
        if (LOCKS.containsKey(mac)) {
            info.addProperty("lock", LOCKS.get(mac));
        }
        // the licence is refused: never a paid state, never an expiry date from today on
        if (!info.has("is_trial") || info.get("is_trial").getAsInt() >= 2) {
            info.addProperty("is_trial", 1);
        }
        LocalDate latest = LocalDate.now().minusDays(1);
        LocalDate expire;
        try {
            expire = LocalDate.parse(info.get("expire_date").getAsString());
        } catch (RuntimeException e) {
            expire = latest;
        }
        info.addProperty("expire_date", (expire.isAfter(latest) ? latest : expire).toString());
        return info;
    }
}
