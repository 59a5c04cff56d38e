// Stand-in for the app's own HTTP server (api/v1 and the crash-report upload), which cannot be had.
// A small working replacement on 127.0.0.1, with in-memory state and seed data from seed.json.
// It speaks HTTPS with the key of javax.net.ssl.keyStore (the build makes one for 127.0.0.1).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final String OWNER = "stubs.server.owner";
    private static final Pattern CRASH = Pattern.compile("/api/2/apps/([^/]+)/crashes/upload/?");
    private static final Pattern IMAGE = Pattern.compile("/img/([a-z]+)/([A-Za-z0-9_-]+)\\.png");
    private static final Map<String, Integer> COLOURS = new HashMap<>();
    private static StubServer instance;

    static {
        String[] kinds = {"flag", "user", "net", "card", "cafe", "product", "action", "pin"};
        int[] rgb = {0x2E6FD8, 0xD85A8C, 0xE8842A, 0xD4AF37, 0x8B5A2B, 0x3FA34D, 0xD83A3A, 0x7B4FC9};
        for (int i = 0; i < kinds.length; i++) COLOURS.put(kinds[i], rgb[i]);
    }

    private final Store store;
    private final HttpServer http;
    private final Map<String, byte[]> images = new HashMap<>();

    private StubServer(int port) throws IOException, JSONException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("stubs/server/seed.json is not on the class path");
            store = new Store(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        HttpsServer https = HttpsServer.create();
        try {
            https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        http = https;
        try {
            http.bind(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (BindException e) {
            String owner = System.getProperty(OWNER);
            throw new IllegalStateException("Port " + port + " is already bound" + (owner != null
                    ? " by a StubServer of another class loader in this JVM (" + owner + ")" : "") + "; set -Dbriredor.server=127.0.0.1:<port>", e);
        }
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        // HttpServer.start() makes its dispatcher thread from the calling thread, so starting it from a
        // daemon thread makes the dispatcher a daemon too and it does not keep the JVM alive.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.setProperty(OWNER, StubServer.class.getClassLoader() + " port " + port);
    }

    /** The server of this class loader, started on first use on the port of -Dbriredor.server (default 127.0.0.1:18471). */
    public static synchronized StubServer get() {
        if (instance == null) {
            String address = System.getProperty("briredor.server", "127.0.0.1:18471");
            int colon = address.lastIndexOf(':');
            try {
                instance = new StubServer(colon < 0 ? 80 : Integer.parseInt(address.substring(colon + 1).replaceAll("/.*", "")));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("StubServer could not start: " + e, e);
            }
        }
        return instance;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    // ---------------------------------------------------------------- read API for tests

    private interface Read<T> {
        T run() throws JSONException;
    }

    /**
     * Runs under the store lock that api, crash and file also take, so a test reads a state that
     * no request is halfway through changing.
     */
    private <T> T read(Read<T> r) {
        synchronized (store) {
            try {
                return r.run();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Text of every crash report uploaded, oldest first. */
    public List<String> crashReports() {
        return read(() -> new ArrayList<>(store.crashes));
    }

    /** Server user id signed in with this social code ("fb"/"vk") and token, or null. */
    public Long userId(String code, String socialToken) {
        return read(() -> store.social.get(code + ":" + socialToken));
    }

    /** Push token last sent at user/uid, or null. */
    public String pushToken(long userId) {
        return read(() -> store.users.containsKey(userId) ? store.users.get(userId).push : null);
    }

    /** Stored profile: id, first_name, birthdate, sex, about, lang_ids, avatar, photos, preferences, has_avatar, photo_count (avatar included), f_search. */
    public JSONObject profile(long userId) {
        return read(() -> {
            Store.User u = store.user(userId);
            JSONObject j = store.profile(u);
            j.remove("result");
            return j.put("has_avatar", u.avatar != null).put("photo_count", u.photos.size() + (u.avatar != null ? 1 : 0))
                    .put("f_search", u.inSearch ? 1 : 0);
        });
    }

    /** Complaints in order: from_user_id, user_id, complaint_id, created_on. */
    public List<JSONObject> complaints() {
        return read(() -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : store.complaints) l.add(new JSONObject(c.toString()));
            return l;
        });
    }

    /** The user's orders, oldest first, in the order/list item shape plus payment_type and card_id. */
    public List<JSONObject> orders(long userId) {
        return read(() -> {
            List<JSONObject> l = new ArrayList<>();
            for (Store.Order o : store.orders) if (o.user == userId) l.add(store.orderItem(o));
            return l;
        });
    }

    /** The user's loyalty cards: id, network_id, value (MaCoins), address. */
    public List<JSONObject> cards(long userId) {
        return read(() -> {
            List<JSONObject> l = new ArrayList<>();
            for (Store.Card c : store.cards) {
                if (c.user == userId) l.add(Store.o("id", c.id, "network_id", c.net, "value", c.value, "address", c.address));
            }
            return l;
        });
    }

    /** All pins, oldest first, in the pin/search shape. */
    public List<JSONObject> pins() {
        return read(() -> {
            List<JSONObject> l = new ArrayList<>();
            for (Store.Pin p : store.pins) l.add(store.pinJson(p, 0));
            return l;
        });
    }

    /** Messages between two users, oldest first: id, from_user_id, to_user_id, content, created_on, is_read. */
    public List<JSONObject> messages(long userA, long userB) {
        return read(() -> {
            List<JSONObject> l = new ArrayList<>();
            for (Store.Msg m : store.conversation(userA, userB)) {
                l.add(Store.o("id", m.id, "from_user_id", m.from, "to_user_id", m.to, "content", m.text,
                        "created_on", m.created, "is_read", m.read ? 1 : 0));
            }
            return l;
        });
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Matcher crash = CRASH.matcher(path);
            if (path.startsWith("/api/v1/")) {
                api(x, path.substring(8));
            } else if (crash.matches() && x.getRequestMethod().equalsIgnoreCase("POST")) {
                crash(x, crash.group(1));
            } else if (x.getRequestMethod().equalsIgnoreCase("GET") || x.getRequestMethod().equalsIgnoreCase("HEAD")) {
                file(x, path);
            } else {
                send(x, 404, "application/json", Store.err("NotFound").toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(x, 500, "application/json", Store.err("ServerError").toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the answer may already be under way
            }
        } finally {
            x.close();
        }
    }

    private void api(HttpExchange x, String route) throws IOException, JSONException {
        Req r = new Req(x);
        JSONObject answer;
        int status = 200;
        synchronized (store) {
            try {
                answer = store.call(r, route.endsWith("/") ? route.substring(0, route.length() - 1) : route);
            } catch (Store.Refusal e) {
                // A Refusal is still sent with status 200 and an error body; only a null answer
                // from store.call becomes 404.
                answer = Store.err(e.getMessage());
            }
        }
        if (answer == null) {
            answer = Store.err("NotFound");
            status = 404;
        }
        send(x, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void crash(HttpExchange x, String appId) throws IOException, JSONException {
        Req r = new Req(x);
        byte[] file = r.file("log");
        String log = file != null ? new String(file, StandardCharsets.UTF_8) : r.str("log");
        JSONObject answer;
        int status = 201;
        synchronized (store) {
            if (log == null) {
                answer = Store.err("NoLog");
                status = 400;
            } else {
                store.crashes.add(log);
                answer = Store.o("id", store.crashes.size(), "app_id", appId, "status", "created");
            }
        }
        send(x, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange x, String path) throws IOException {
        byte[] data;
        synchronized (store) {
            data = store.uploads.get(path);
        }
        if (data != null) {
            send(x, 200, "image/jpeg", data);
            return;
        }
        Matcher m = IMAGE.matcher(path);
        if (!m.matches() || !COLOURS.containsKey(m.group(1))) {
            send(x, 404, "application/json", Store.err("NotFound").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Generated PNGs are cached per path under their own lock, apart from the store, so each
        // path is drawn at most once.
        synchronized (images) {
            data = images.get(path);
            if (data == null) {
                data = placeholder(COLOURS.get(m.group(1)), m.group(2).hashCode());
                images.put(path, data);
            }
        }
        send(x, 200, "image/png", data);
    }

    /** A solid square PNG in the kind's colour, a little lighter or darker for each name. */
    private static byte[] placeholder(int rgb, int seed) throws IOException {
        // floorMod keeps the step in 0..5 for negative hash codes, so shade runs from 0.75 to
        // 1.15. For example, step 5 on channel 0xE8 (232) gives 266.8, which is cut to 266 and
        // capped to 255.
        float shade = 0.75f + (Math.floorMod(seed, 6)) * 0.08f;
        int r = Math.min(255, (int) (((rgb >> 16) & 255) * shade));
        int g = Math.min(255, (int) (((rgb >> 8) & 255) * shade));
        int b = Math.min(255, (int) ((rgb & 255) * shade));
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), (r << 16) | (g << 8) | b);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean head = x.getRequestMethod().equalsIgnoreCase("HEAD");
        // A length of -1 tells HttpExchange there is no body; it is used for HEAD and for empty
        // bodies.
        x.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
