// Small replacement for the app's backend (plain JDK): registers devices, answers user info, serves settings.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /api/v_mc/user {"android_id","package_name"} registers a device once (ids from 1 up);
 * GET /api/v_mc/user?android_id=.. answers the stored user, attributed organic (0) from its first
 * lookup on; GET /api/v_mc/settings answers the JSON of the settings file.
 */
public class BackendServer {

    private static class Device {
        final int id;
        final String androidId;
        Integer attributed;

        Device(int id, String androidId) {
            this.id = id;
            this.androidId = androidId;
        }

        String json() {
            return "{\"id\":" + id + ",\"android_id\":\"" + androidId + "\""
                    + (attributed == null ? "" : ",\"attributed\":" + attributed) + "}";
        }
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Path settingsFile;
    private final HttpServer server;

    public BackendServer(int port, Path settingsFile) throws IOException {
        this.settingsFile = settingsFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v_mc/user", this::user);
        server.createContext("/api/v_mc/settings", this::settings);
        server.start();
    }

    /** The base url the app's backend setting takes, e.g. http://127.0.0.1:8080. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void user(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String androidId = field(body);
            if (androidId == null) {
                answer(exchange, 400, "null");
                return;
            }
            Device device = devices.computeIfAbsent(androidId, id -> new Device(devices.size() + 1, id));
            answer(exchange, 200, device.json());
        } else {
            Device device = devices.get(query(exchange).get("android_id"));
            if (device == null) {
                answer(exchange, 404, "null");
                return;
            }
            if (device.attributed == null) {
                device.attributed = 0;
            }
            answer(exchange, 200, device.json());
        }
    }

    private void settings(HttpExchange exchange) throws IOException {
        answer(exchange, 200, new String(Files.readAllBytes(settingsFile), StandardCharsets.UTF_8).trim());
    }

    private static String field(String json) {
        Matcher m = Pattern.compile("\"android_id\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new LinkedHashMap<>();
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void answer(HttpExchange exchange, int code, String data) throws IOException {
        byte[] bytes = ("{\"code\":" + code + ",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** java backend.BackendServer [port] [settings.json] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/backend/settings.json");
        System.out.println("backend at " + new BackendServer(port, file).url());
    }
}
