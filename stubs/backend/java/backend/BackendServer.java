/*
 * Stand-in for the app's backend server (and for Firebase Realtime Database's "users" node).
 *
 * A small in-process HTTP server (JDK com.sun.net.httpserver + org.json) that serves, from a JSON
 * data file loaded into memory at start:
 *   POST /api/more_apps, /api/latest_videos, /api/popular_videos, /api/search_videos,
 *        /api/wallpapers, /api/texts, /api/video_status, /api/report   (form fields, secure_token_key)
 *   GET  /api/reports?secure_token_key=...   reports received so far
 *   GET  /firebase/<node>.json               top-level node of the database stand-in ("users" -> {"token"})
 *   GET  /media/<name>                       generated png/jpeg placeholders, placeholder.mp4 for videos
 * View/download counts and reports change in memory only; the data file is never rewritten.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final Object lock = new Object();
    // Shared state (guarded by lock).
    private final String token;
    private final List<JSONObject> moreApps = new ArrayList<>();
    private final List<JSONObject> videos = new ArrayList<>();
    private final List<JSONObject> wallpapers = new ArrayList<>();
    private final List<JSONObject> texts = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();

    /** Thrown by handlers to produce a JSON error answer. */
    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    private BackendServer(int port, File dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        token = data.getString("token");
        load(data.optJSONArray("more_apps"), moreApps);
        load(data.optJSONArray("videos"), videos);
        load(data.optJSONArray("wallpapers"), wallpapers);
        load(data.optJSONArray("texts"), texts);
        File parent = dataFile.getAbsoluteFile().getParentFile();
        dataDir = parent != null ? parent : new File(".");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(6);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    private static void load(JSONArray array, List<JSONObject> into) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) into.add(array.getJSONObject(i));
    }

    public static BackendServer start(int port, File dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try {
            BackendServer s = new BackendServer(port, dataFile);
            s.server.start();
            return s;
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    public String baseUrl() { return "http://localhost:" + server.getAddress().getPort() + "/"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/backend/data.json");
        BackendServer s = start(port, data);
        System.out.println("Backend stand-in listening on " + s.baseUrl() + " (data " + data + ")");
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/media/") && method.equals("GET")) {
                serveMedia(ex, path.substring("/media/".length()));
            } else if (path.startsWith("/firebase/") && path.endsWith(".json") && method.equals("GET")) {
                // A node other than "users", including a nested path such as "users/token", gets a
                // 404 error answer in this stub. The Firebase Realtime Database REST API differs:
                // it serves child paths of a node, and a GET on a readable path with no data gets
                // 200 with null.
                String node = path.substring("/firebase/".length(), path.length() - ".json".length());
                Map<String, JSONObject> database = Map.of("users", new JSONObject().put("token", token));
                if (!database.containsKey(node)) throw new ApiError(404, "no such node");
                sendJson(ex, 200, database.get(node));
            } else if (path.startsWith("/api/")) {
                String route = method + " " + path.substring("/api/".length());
                Map<String, String> form = parseForm(method.equals("POST")
                        ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                        : ex.getRequestURI().getRawQuery());
                JSONArray result;
                synchronized (lock) {
                    if (!token.equals(form.get("secure_token_key"))) throw new ApiError(403, "invalid token");
                    result = api(route, form);
                }
                JSONObject body = new JSONObject();
                body.put("status", "success");
                body.put("data", result);
                sendJson(ex, 200, body);
            } else {
                throw new ApiError(404, "not found");
            }
        } catch (ApiError e) {
            sendError(ex, e.code, e.getMessage());
        } catch (Exception e) {
            sendError(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** Computes the data array of an /api/ route; called with lock held. */
    private JSONArray api(String route, Map<String, String> f) throws ApiError, JSONException {
        JSONArray out = new JSONArray();
        String category = f.getOrDefault("category_name", "");
        switch (route) {
            case "POST more_apps":
                for (JSONObject a : moreApps) {
                    if (a.optString("store_link").equals(f.get("application_id"))) continue;
                    out.put(new JSONObject().put("name", a.optString("name"))
                            .put("store_link", a.optString("store_link")).put("icon", url(a.optString("icon"))));
                }
                return out;
            case "POST latest_videos":
            case "POST popular_videos":
            case "POST search_videos": {
                String search = f.getOrDefault("search_name", "").toLowerCase(Locale.ROOT);
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject v : videos) {
                    if (!v.optString("category").equalsIgnoreCase(category)) continue;
                    if (route.endsWith("search_videos")
                            && !v.optString("video_disp_name").toLowerCase(Locale.ROOT).contains(search)) continue;
                    list.add(v);
                }
                if (route.endsWith("popular_videos")) {
                    list.sort(Comparator.comparingInt((JSONObject v) -> v.optInt("user_view")).reversed());
                } else {
                    list.sort(Comparator.comparing((JSONObject v) -> v.optString("added")).reversed());
                }
                for (JSONObject v : list) out.put(videoJson(v));
                return out;
            }
            case "POST wallpapers":
                for (JSONObject w : wallpapers)
                    if (w.optString("category").equalsIgnoreCase(category))
                        out.put(new JSONObject().put("image", url(w.optString("image"))));
                return out;
            case "POST texts":
                for (JSONObject t : texts)
                    if (t.optString("category").equalsIgnoreCase(category))
                        out.put(new JSONObject().put("text_message", t.optString("text_message")));
                return out;
            case "POST video_status": {
                String action = f.getOrDefault("action_status", "");
                String field = action.equals("view") ? "user_view" : action.equals("download") ? "user_download" : null;
                if (field == null) throw new ApiError(400, "unknown action_status");
                JSONObject v = findVideo(f.get("video_id"));
                v.put(field, v.optInt(field) + 1);
                return out.put(videoJson(v));
            }
            case "POST report": {
                JSONObject r = new JSONObject();
                for (String k : new String[] {"video_id", "video_report", "report_description", "video_report_cat"})
                    r.put(k, f.getOrDefault(k, ""));
                reports.add(r);
                return out.put(new JSONObject(r.toString()));
            }
            case "GET reports":
                for (JSONObject r : reports) out.put(new JSONObject(r.toString()));
                return out;
            default:
                throw new ApiError(404, "not found");
        }
    }

    private JSONObject findVideo(String id) throws ApiError {
        for (JSONObject v : videos) if (v.optString("video_id").equals(id)) return v;
        throw new ApiError(404, "unknown video_id");
    }

    private JSONObject videoJson(JSONObject v) throws JSONException {
        return new JSONObject()
                .put("video_id", v.optString("video_id"))
                .put("video_disp_name", v.optString("video_disp_name"))
                .put("video_thumbnail", url(v.optString("video_thumbnail")))
                .put("video_name", url(v.optString("video_name")))
                .put("user_view", v.optInt("user_view"))
                .put("user_download", v.optInt("user_download"));
    }

    private String url(String mediaPath) {
        return baseUrl() + (mediaPath.startsWith("/") ? mediaPath.substring(1) : mediaPath);
    }

    // ---------------------------------------------------------------- media

    private void serveMedia(HttpExchange ex, String name) throws IOException, ApiError {
        String lower = name.toLowerCase(Locale.ROOT);
        if (name.isEmpty() || name.contains("/") || name.contains("..")) throw new ApiError(404, "not found");
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            boolean png = lower.endsWith(".png");
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            int h = name.hashCode();
            g.setColor(new Color(64 + ((h >>> 16) & 0x7f), 64 + ((h >>> 8) & 0x7f), 64 + (h & 0x7f)));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(img, png ? "png" : "jpeg", bytes);
            send(ex, 200, png ? "image/png" : "image/jpeg", bytes.toByteArray());
        } else if (lower.endsWith(".mp4")) {
            File mp4 = new File(dataDir, "media/placeholder.mp4");
            if (!mp4.isFile()) throw new ApiError(404, "no placeholder video");
            send(ex, 200, "video/mp4", Files.readAllBytes(mp4.toPath()));
        } else {
            throw new ApiError(404, "unknown media type");
        }
    }

    // ---------------------------------------------------------------- http helpers

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> m = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return m;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void sendError(HttpExchange ex, int code, String message) throws IOException {
        try {
            sendJson(ex, code, new JSONObject().put("status", "error").put("message", message));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
