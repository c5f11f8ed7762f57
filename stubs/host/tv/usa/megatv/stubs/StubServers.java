// Stand-in for the outside servers' machines: starts the stand-in servers (PlaylistServer on
// 127.0.0.1:443, XtreamServer on 127.0.0.1:80) once per JVM, with the small HTTP helpers they share.
package tv.usa.megatv.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public final class StubServers {
    static final Path DATA = Paths.get(System.getProperty("stubs.data", "stubs/data"));
    static final Gson GSON = new Gson();
    static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    /** Starts both servers unless this JVM runs them already (Robolectric loads this class once per sandbox). */
    public static synchronized void startAll() throws Exception {
        if (!ManagementFactory.getPlatformMBeanServer().isRegistered(name("xtream"))) {
            PlaylistServer.start();
            XtreamServer.start();
        }
    }

    /** The request counts, published once per JVM through JMX so every sandbox's copy of the servers reads them. */
    public interface Served {
        int requestCount(String pathPrefix);
    }

    static ObjectName name(String server) throws MalformedObjectNameException {
        return new ObjectName("tv.usa.megatv.stubs:type=" + server);
    }

    static Map<String, AtomicInteger> served(String server) throws Exception {
        Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
        Served served = prefix -> {
            int n = 0;
            for (Map.Entry<String, AtomicInteger> e : counts.entrySet()) {
                if (e.getKey().startsWith(prefix)) n += e.getValue().get();
            }
            return n;
        };
        ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(served, Served.class), name(server));
        return counts;
    }

    static int requestCount(String server, String pathPrefix) {
        try {
            return (Integer) ManagementFactory.getPlatformMBeanServer().invoke(name(server), "requestCount",
                    new Object[]{pathPrefix}, new String[]{String.class.getName()});
        } catch (Exception notStarted) {
            return 0;
        }
    }

    static JsonElement read(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8));
    }

    /** Query string parameters, or form parameters given as a body. */
    static Map<String, String> params(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static void count(Map<String, AtomicInteger> counts, HttpExchange ex) {
        counts.computeIfAbsent(ex.getRequestURI().getPath(), k -> new AtomicInteger()).incrementAndGet();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    static void json(HttpExchange ex, int code, Object reply) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }
}
