/*
 * Holds the whole server state in memory and answers API calls on it through call. The state is
 * built from a JSON seed: networks, cafes, products and actions are indexed by id, and users and
 * pins become mutable objects. Each call is dispatched on method plus route; the references and
 * social sign-in routes need no token, and every other route needs a Bearer token issued by login.
 * Lat and lng headers on an authenticated request overwrite the caller's stored position. Failures
 * are signalled by throwing Refusal with an error code, while err builds the false-result JSON for
 * a missing authorization and for incomplete sign-in data. Orders are priced from their actions
 * and products when created, and each is tied to the one loyalty card kept per user and network;
 * MaCoin payment, cash payment and cancellation then change that card's balance and the order's
 * payment and status fields.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** In-memory state of the server: seed catalogue, users, chats, meets, pins, cards and orders, and the API calls on them. */
final class Store {
    static final double CENTER_LAT = 55.7558, CENTER_LNG = 37.6173;
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    static final ZoneOffset ZONE = ZoneOffset.ofHours(3);

    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String code) {
            super(code, null, false, false);
        }
    }

    static final class Photo {
        final long id;
        final String path;

        Photo(long id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    static final class User {
        final long id;
        String first = "", birth = "", sex = "", about = "", push;
        List<Long> langs = new ArrayList<>(), interests = new ArrayList<>(), prefLangs = new ArrayList<>();
        List<String> prefSex = new ArrayList<>();
        int ageFrom = 18, ageTo = 100, radius = 50;
        boolean inSearch = true;
        int[] notifications = {1, 1, 1, 1};
        double lat = CENTER_LAT, lng = CENTER_LNG;
        Photo avatar;
        final List<Photo> photos = new ArrayList<>();

        User(long id) {
            this.id = id;
        }
    }

    static final class Msg {
        long id, from, to;
        String text, created;
        boolean read;
    }

    static final class Meet {
        long id, from, to, cafe;
        int status = 1;
        String created;
    }

    static final class Pin {
        long id, user;
        String text, created;
        double lat, lng;
        final List<String> images = new ArrayList<>();
    }

    static final class Card {
        long id, user, net, value;
        String address;
    }

    static final class Order {
        long id, user, cafe, card, price, macoin, bonus;
        int status = 1, payment = 1;
        List<Long> actions, products;
    }

    final JSONObject seed;
    final Map<Long, JSONObject> nets = new LinkedHashMap<>(), cafes = new LinkedHashMap<>(),
            products = new LinkedHashMap<>(), actions = new LinkedHashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> social = new HashMap<>(), tokens = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Meet> meets = new ArrayList<>();
    final List<Pin> pins = new ArrayList<>();
    final List<Card> cards = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<JSONObject> complaints = new ArrayList<>();
    final List<String> crashes = new ArrayList<>();
    OffsetDateTime lastStamp;
    long nextUser = 100, nextPhoto = 1, nextMsg = 1000, nextMeet = 1, nextPin = 500, nextCard = 1001, nextOrder = 7001;

    Store(String json) throws JSONException {
        seed = new JSONObject(json);
        index("networks", nets);
        index("cafes", cafes);
        index("products", products);
        index("actions", actions);
        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject j = us.getJSONObject(i);
            User u = new User(j.getLong("id"));
            u.first = j.getString("first_name");
            u.birth = j.getString("birthdate");
            u.sex = j.getString("sex");
            u.about = j.optString("about", "");
            u.langs = longs(j.optJSONArray("lang_ids"));
            u.interests = longs(j.optJSONArray("interest_ids"));
            u.lat = j.getDouble("lat");
            u.lng = j.getDouble("lng");
            u.inSearch = j.optInt("f_search", 1) == 1;
            u.avatar = new Photo(nextPhoto++, "/img/user/" + u.id + "_0.png");
            for (int k = 1; k < j.optInt("photos", 1); k++) u.photos.add(new Photo(nextPhoto++, "/img/user/" + u.id + "_" + k + ".png"));
            if (j.has("social")) social.put(j.getString("social"), u.id);
            users.put(u.id, u);
        }
        JSONArray ps = seed.getJSONArray("pins");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject j = ps.getJSONObject(i);
            Pin p = new Pin();
            p.id = nextPin++;
            p.user = j.getLong("user_id");
            p.text = j.getString("text");
            p.lat = j.getDouble("lat");
            p.lng = j.getDouble("lng");
            p.created = OffsetDateTime.now(ZONE).minusHours(j.optInt("hours_ago")).format(ISO);
            for (int k = 1; k <= j.optInt("images"); k++) p.images.add("/img/pin/" + p.id + "_" + k + ".png");
            pins.add(p);
        }
    }

    private void index(String key, Map<Long, JSONObject> into) throws JSONException {
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) into.put(a.getJSONObject(i).getLong("id"), a.getJSONObject(i));
    }

    /** Answers one API call (route is the path after /api/v1/); null for an unknown route. */
    JSONObject call(Req r, String route) throws JSONException {
        String key = r.method + " " + route;
        if (key.equals("GET references")) return ok().put("langs", langs()).put("complaints", seed.getJSONArray("complaints"));
        if (key.equals("POST auth/social")) return login(r);
        User me = null;
        String auth = r.header("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            Long id = tokens.get(auth.substring(7).trim());
            me = id == null ? null : users.get(id);
        }
        if (me == null) return isRoute(key) ? err("Unauthorized") : null;
        Double hl = r.headerDouble("lat"), hg = r.headerDouble("lng");
        if (hl != null && hg != null) {
            me.lat = hl;
            me.lng = hg;
        }
        switch (key) {
            case "GET user/profile": return profile(me);
            case "POST user/profile": return updateProfile(me, r);
            case "GET user/settings": return settings(me);
            case "POST user/settings": return updateSettings(me, r);
            case "POST user/uid": me.push = r.need("uid"); return ok();
            case "GET user/search": return people(me, r);
            case "GET user/detail": return detail(me, user(r.needLong("id")));
            case "POST user/complain": return complain(me, r);
            case "GET chat/list": return chatList(me);
            case "DELETE chat": return deleteChat(me, user(r.needLong("user_id")));
            case "GET chat/messages": return messages(me, user(r.needLong("user_id")), r);
            case "POST chat/send": return send(me, user(r.needLong("user_id")), r.need("content"));
            case "GET chat/meet/list": return meetList(me, user(r.needLong("user_id")), r);
            case "POST chat/meet/offer": return offer(me, user(r.needLong("user_id")), r.needLong("cafe_id"));
            case "POST chat/meet/reject": return meetStatus(me, r, 3);
            case "POST chat/meet/approve": return meetStatus(me, r, 2);
            case "GET loyalty/list": return loyalty(me);
            case "GET network/cafe/list": return networkCafes(me, r.needLong("network_id"));
            case "GET cafe/search": return cafeSearch(me, r, false);
            case "GET cafe/search-list": return cafeSearch(me, r, true);
            case "GET cafe": return cafeProfile(me, cafe(r.needLong("id")));
            case "GET cafe/products": return ok().put("items", productList(cafe(r.needLong("id"))));
            case "GET cafe/actions": return ok().put("items", actionList(cafe(r.needLong("id"))));
            case "GET pin/search": return pinSearch(me, r);
            case "POST pin/create": return createPin(me, r);
            case "GET order/list": return orderList(me, r);
            case "GET order/detail": return orderDetail(order(me, r.needLong("id")));
            case "POST order/create": return createOrder(me, r);
            case "POST order/user/pay/cash": return payCash(order(me, r.needLong("id")));
            case "POST order/user/pay/macoin": return payMacoin(order(me, r.needLong("id")));
            case "POST order/cancel": return cancel(order(me, r.needLong("id")));
            default: return null;
        }
    }

    private static boolean isRoute(String key) {
        return key.matches("(GET|POST|DELETE) (user|chat|loyalty|network|cafe|pin|order)(/.*)?");
    }

    // ---------------------------------------------------------------- JSON helpers

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", true);
    }

    static JSONObject err(String code) {
        try {
            return new JSONObject().put("result", false).put("error", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject o(Object... kv) throws JSONException {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static JSONArray arr(List<?> l) {
        JSONArray a = new JSONArray();
        for (Object v : l) a.put(v);
        return a;
    }

    static List<Long> longs(JSONArray a) throws JSONException {
        List<Long> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getLong(i));
        return l;
    }

    static String now() {
        return OffsetDateTime.now(ZONE).format(ISO);
    }

    /** Now, but always at least a second after the previous stamp, so chat items sort in creation order. */
    private String stamp() {
        OffsetDateTime t = OffsetDateTime.now(ZONE).withNano(0);
        lastStamp = lastStamp != null && !t.isAfter(lastStamp) ? lastStamp.plusSeconds(1) : t;
        return lastStamp.format(ISO);
    }

    static long meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(Math.min(1, a))));
    }

    // ---------------------------------------------------------------- references and sign-in

    private JSONArray langs() throws JSONException {
        JSONArray a = new JSONArray(), src = seed.getJSONArray("langs");
        for (int i = 0; i < src.length(); i++) {
            JSONObject l = src.getJSONObject(i);
            a.put(o("id", l.getLong("id"), "name", l.getString("name"), "code", l.getString("code"),
                    "image", "/img/flag/" + l.getString("code") + ".png", "system", l.getInt("system")));
        }
        return a;
    }

    private JSONObject login(Req r) throws JSONException {
        String code = r.str("code"), token = r.str("token");
        if (!"fb".equals(code) && !"vk".equals(code) || token == null || token.trim().isEmpty() || token.equals("null"))
            throw new Refusal("InvalidSocialToken");
        Long id = social.get(code + ":" + token);
        User u;
        if (id == null) {
            u = new User(nextUser++);
            users.put(u.id, u);
            social.put(code + ":" + token, u.id);
        } else {
            u = users.get(id);
        }
        String auth = UUID.randomUUID().toString().replace("-", "");
        tokens.put(auth, u.id);
        JSONObject lacking = new JSONObject();
        if (u.first.isEmpty()) lacking.put("name", "required");
        if (u.langs.isEmpty()) lacking.put("lang_ids", "required");
        if (u.sex.isEmpty()) lacking.put("sex", "required");
        if (u.birth.isEmpty()) lacking.put("bdate", "required");
        if (u.avatar == null) lacking.put("avatar", "required");
        if (lacking.length() == 0) return ok().put("token", auth);
        return err("InvalidUserData").put("token", auth).put("error_fields", lacking);
    }

    // ---------------------------------------------------------------- users

    User user(long id) {
        User u = users.get(id);
        if (u == null) throw new Refusal("UserNotFound");
        return u;
    }

    static int age(User u) {
        return u.birth.isEmpty() ? 0 : Period.between(LocalDate.parse(u.birth), LocalDate.now(ZONE)).getYears();
    }

    static String avatarPath(User u) {
        return u.avatar != null ? u.avatar.path : "/img/user/" + u.id + "_0.png";
    }

    static JSONObject photo(Photo p) throws JSONException {
        return o("id", p.id, "big", p.path, "small", p.path);
    }

    private JSONArray photos(User u) throws JSONException {
        JSONArray a = new JSONArray();
        for (Photo p : u.photos) a.put(photo(p));
        return a;
    }

    private JSONArray interests(User u) throws JSONException {
        JSONArray a = new JSONArray(), src = seed.getJSONArray("interests");
        for (int i = 0; i < src.length(); i++) {
            if (u.interests.contains(src.getJSONObject(i).getLong("id"))) a.put(src.getJSONObject(i));
        }
        return a;
    }

    JSONObject profile(User u) throws JSONException {
        JSONObject j = ok().put("id", u.id).put("first_name", u.first).put("birthdate", u.birth).put("sex", u.sex)
                .put("age", age(u)).put("about", u.about).put("lang_ids", arr(u.langs)).put("interests", interests(u))
                .put("photos", photos(u)).put("preferences", o("lang", arr(u.prefLangs), "sex", arr(u.prefSex),
                        "age_from", u.ageFrom, "age_to", u.ageTo, "radius", u.radius));
        if (u.avatar != null) j.put("avatar", photo(u.avatar));
        return j;
    }

    private Photo upload(byte[] data, String dir) {
        if (data.length == 0) throw new Refusal("EmptyFile");
        long id = nextPhoto++;
        Photo p = new Photo(id, "/uploads/" + dir + id + ".jpg");
        uploads.put(p.path, data);
        return p;
    }

    private JSONObject updateProfile(User u, Req r) throws JSONException {
        String s;
        if ((s = r.str("birthdate")) != null) {
            try {
                LocalDate.parse(s.trim());
            } catch (RuntimeException e) {
                throw new Refusal("InvalidBirthdate");
            }
        }
        if ((s = r.str("sex")) != null && !s.equals("M") && !s.equals("F")) throw new Refusal("InvalidSex");
        List<Long> delete = r.longs("photo_delete_ids[]");
        List<Long> langs = r.longs("lang_ids[]");
        List<Long> prefLangs = r.longs("preferences[lang][]");
        int ageFrom = r.num("preferences[age_from]", u.ageFrom), ageTo = r.num("preferences[age_to]", u.ageTo);
        int radius = r.num("preferences[radius]", u.radius);
        if ((s = r.str("first_name")) != null) u.first = s.trim();
        if ((s = r.str("birthdate")) != null) u.birth = s.trim();
        if ((s = r.str("sex")) != null) u.sex = s;
        if ((s = r.str("about")) != null) u.about = s;
        if (r.has("lang_ids[]")) u.langs = langs;
        if (r.has("preferences[lang][]")) u.prefLangs = prefLangs;
        if (r.has("preferences[sex][]")) u.prefSex = new ArrayList<>(r.all("preferences[sex][]"));
        u.ageFrom = ageFrom;
        u.ageTo = ageTo;
        u.radius = radius;
        for (int i = u.photos.size() - 1; i >= 0; i--) {
            if (delete.contains(u.photos.get(i).id)) uploads.remove(u.photos.remove(i).path);
        }
        byte[] avatar = r.file("avatar");
        if (avatar != null) {
            if (u.avatar != null) uploads.remove(u.avatar.path);
            u.avatar = upload(avatar, "u/");
        }
        for (byte[] f : r.files("photos[]")) u.photos.add(upload(f, "u/"));
        return profile(u);
    }

    private JSONObject settings(User u) throws JSONException {
        JSONArray n = new JSONArray();
        for (int v : u.notifications) n.put(o("enable", v));
        return ok().put("settings", o("f_search", u.inSearch ? 1 : 0, "notifications", n));
    }

    private JSONObject updateSettings(User u, Req r) throws JSONException {
        if (r.has("f_search")) u.inSearch = r.needLong("f_search") == 1;
        for (int i = 0; i < 4; i++) u.notifications[i] = r.num("notifications[notification_" + (i + 1) + "]", u.notifications[i]) == 1 ? 1 : 0;
        return ok();
    }

    private boolean matches(User me, User u) {
        if (u == me || !u.inSearch || u.first.isEmpty() || u.birth.isEmpty() || u.sex.isEmpty() || u.avatar == null) return false;
        boolean lang = me.prefLangs.isEmpty();
        for (Long l : u.langs) lang |= me.prefLangs.contains(l);
        int age = age(u);
        return lang && (me.prefSex.isEmpty() || me.prefSex.contains(u.sex)) && age >= me.ageFrom && age <= me.ageTo
                && (me.radius <= 0 || meters(me.lat, me.lng, u.lat, u.lng) <= me.radius * 1000L);
    }

    private JSONObject people(User me, Req r) throws JSONException {
        List<User> found = new ArrayList<>();
        for (User u : users.values()) if (matches(me, u)) found.add(u);
        found.sort(Comparator.comparingLong((User u) -> meters(me.lat, me.lng, u.lat, u.lng)).thenComparingLong(u -> u.id));
        JSONArray a = new JSONArray();
        for (User u : page(found, r, 20)) {
            a.put(o("id", u.id, "avatar_big", avatarPath(u), "first_name", u.first, "age", age(u),
                    "distance", meters(me.lat, me.lng, u.lat, u.lng), "lang_ids", arr(u.langs)));
        }
        return ok().put("users", a);
    }

    private static <T> List<T> page(List<T> l, Req r, int defLimit) {
        int off = Math.max(0, r.num("offset", 0)), lim = Math.max(0, r.num("limit", defLimit));
        return off >= l.size() ? new ArrayList<T>() : l.subList(off, Math.min(l.size(), off + lim));
    }

    private JSONObject detail(User me, User u) throws JSONException {
        return ok().put("id", u.id).put("first_name", u.first).put("age", age(u))
                .put("distance", meters(me.lat, me.lng, u.lat, u.lng)).put("about", u.about).put("lang_ids", arr(u.langs))
                .put("interests", interests(u)).put("avatar", o("big", avatarPath(u), "small", avatarPath(u)))
                .put("photos", photos(u));
    }

    private JSONObject complain(User me, Req r) throws JSONException {
        User u = user(r.needLong("user_id"));
        long reason = r.needLong("complaint_id");
        JSONArray known = seed.getJSONArray("complaints");
        boolean found = false;
        for (int i = 0; i < known.length(); i++) found |= known.getJSONObject(i).getLong("id") == reason;
        if (!found) throw new Refusal("ComplaintNotFound");
        complaints.add(o("from_user_id", me.id, "user_id", u.id, "complaint_id", reason, "created_on", now()));
        return ok();
    }

    // ---------------------------------------------------------------- chats and meets

    private static boolean between(long a, long b, long x, long y) {
        return a == x && b == y || a == y && b == x;
    }

    List<Msg> conversation(long a, long b) {
        List<Msg> l = new ArrayList<>();
        for (Msg m : msgs) if (between(m.from, m.to, a, b)) l.add(m);
        return l;
    }

    private JSONObject chatList(User me) throws JSONException {
        Map<Long, Msg> last = new LinkedHashMap<>();
        for (Msg m : msgs) {
            if (m.from == me.id || m.to == me.id) last.put(m.from == me.id ? m.to : m.from, m);
        }
        List<Map.Entry<Long, Msg>> l = new ArrayList<>(last.entrySet());
        l.sort((x, y) -> Long.compare(y.getValue().id, x.getValue().id));
        JSONArray a = new JSONArray();
        for (Map.Entry<Long, Msg> e : l) {
            User u = users.get(e.getKey());
            Msg m = e.getValue();
            a.put(o("user_id", u.id, "user_first_name", u.first, "user_avatar", avatarPath(u),
                    "last_message", m.text, "last_from_id", m.from, "is_read", m.read ? 1 : 0));
        }
        return ok().put("chats", a);
    }

    private JSONObject deleteChat(User me, User u) throws JSONException {
        msgs.removeIf(m -> between(m.from, m.to, me.id, u.id));
        meets.removeIf(m -> between(m.from, m.to, me.id, u.id));
        return ok();
    }

    private JSONObject messages(User me, User u, Req r) throws JSONException {
        List<Msg> newestFirst = conversation(me.id, u.id);
        java.util.Collections.reverse(newestFirst);
        List<Msg> l = new ArrayList<>(page(newestFirst, r, 20));
        java.util.Collections.reverse(l);
        JSONArray a = new JSONArray();
        for (Msg m : l) {
            if (m.to == me.id) m.read = true;
            a.put(o("id", m.id, "from_user_id", m.from, "content", m.text, "created_on", m.created));
        }
        return ok().put("messages", a);
    }

    private JSONObject send(User me, User u, String text) throws JSONException {
        if (u == me) throw new Refusal("InvalidParams");
        Msg m = new Msg();
        m.id = nextMsg++;
        m.from = me.id;
        m.to = u.id;
        m.text = text;
        m.created = stamp();
        msgs.add(m);
        return ok().put("id", m.id);
    }

    private JSONObject cafeShort(JSONObject c) throws JSONException {
        long net = c.getLong("network_id");
        return o("id", c.getLong("id"), "network_id", net, "network_name", nets.get(net).getString("name"),
                "name", c.getString("name"), "logo", "/img/net/" + net + ".png", "address", c.getString("address"),
                "work_time", c.getString("work_time"));
    }

    private JSONObject meetList(User me, User u, Req r) throws JSONException {
        List<Long> statuses = indexed(r, "status");
        JSONArray a = new JSONArray();
        for (Meet m : meets) {
            if (!between(m.from, m.to, me.id, u.id) || !statuses.isEmpty() && !statuses.contains((long) m.status)) continue;
            a.put(o("id", m.id, "created_on", m.created, "status", m.status, "cafe", cafeShort(cafes.get(m.cafe)),
                    "user_initiator", o("id", m.from, "first_name", users.get(m.from).first)));
        }
        return ok().put("items", a);
    }

    private JSONObject offer(User me, User u, long cafeId) throws JSONException {
        cafe(cafeId);
        if (u == me) throw new Refusal("InvalidParams");
        Meet m = new Meet();
        m.id = nextMeet++;
        m.from = me.id;
        m.to = u.id;
        m.cafe = cafeId;
        m.created = stamp();
        meets.add(m);
        return ok().put("id", m.id);
    }

    private JSONObject meetStatus(User me, Req r, int status) throws JSONException {
        long other = r.needLong("user_id"), id = r.needLong("meet_id");
        for (Meet m : meets) {
            if (m.id == id && between(m.from, m.to, me.id, other)) {
                // a confirmed meet can still be cancelled (the chat's top bar offers it); a rejected one stays so
                if (m.status == 3 && status != 3) throw new Refusal("MeetClosed");
                m.status = status;
                return ok();
            }
        }
        throw new Refusal("MeetNotFound");
    }

    // ---------------------------------------------------------------- cafes

    JSONObject cafe(long id) {
        JSONObject c = cafes.get(id);
        if (c == null) throw new Refusal("CafeNotFound");
        return c;
    }

    private boolean activeAction(JSONObject a) throws JSONException {
        OffsetDateTime t = OffsetDateTime.now(ZONE);
        return !t.isBefore(OffsetDateTime.parse(a.getString("active_from"), ISO)) && t.isBefore(OffsetDateTime.parse(a.getString("active_to"), ISO));
    }

    private List<JSONObject> actionsOf(long net) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : actions.values()) if (a.getLong("network_id") == net && activeAction(a)) l.add(a);
        return l;
    }

    private JSONObject cafeItem(JSONObject c, double fromLat, double fromLng) throws JSONException {
        JSONArray images = new JSONArray();
        for (int k = 1; k <= c.optInt("images", 2); k++) images.put("/img/cafe/" + c.getLong("id") + "_" + k + ".png");
        return cafeShort(c).put("images", images).put("distance", meters(fromLat, fromLng, c.getDouble("lat"), c.getDouble("lng")))
                .put("has_actions", !actionsOf(c.getLong("network_id")).isEmpty())
                .put("geo", o("lat", c.getDouble("lat"), "lng", c.getDouble("lng")));
    }

    private JSONObject networkCafes(User me, long net) throws JSONException {
        if (!nets.containsKey(net)) throw new Refusal("NetworkNotFound");
        JSONArray a = new JSONArray();
        for (JSONObject c : cafes.values()) if (c.getLong("network_id") == net) a.put(cafeItem(c, me.lat, me.lng));
        return ok().put("items", a);
    }

    private JSONObject cafeSearch(User me, Req r, boolean paged) throws JSONException {
        double lat = r.needDouble("lat"), lng = r.needDouble("lng");
        Double radius = r.optDouble("radius");
        String q = r.str("q") == null ? "" : r.str("q").trim().toLowerCase();
        boolean byHeader = r.header("lat") != null && r.header("lng") != null;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : cafes.values()) {
            String text = (c.getString("name") + " " + c.getString("address") + " " + nets.get(c.getLong("network_id")).getString("name")).toLowerCase();
            if (!text.contains(q)) continue;
            if (radius != null && meters(lat, lng, c.getDouble("lat"), c.getDouble("lng")) > radius * 1000) continue;
            found.add(c);
        }
        found.sort(Comparator.comparingLong(c -> meters(lat, lng, c.optDouble("lat"), c.optDouble("lng"))));
        JSONArray a = new JSONArray();
        for (JSONObject c : paged || r.has("limit") ? page(found, r, 5) : found) {
            a.put(cafeItem(c, byHeader ? me.lat : lat, byHeader ? me.lng : lng));
        }
        return ok().put("items", a);
    }

    private JSONObject productJson(long id, boolean prices) throws JSONException {
        JSONObject p = products.get(id);
        JSONObject j = o("id", id, "name", p.getString("name"), "description", p.getString("description"),
                "images", new JSONArray().put("/img/product/" + id + ".png"));
        if (prices) j.put("price", p.getLong("price")).put("price_macoin", p.getLong("price_macoin")).put("bonus_macoin", p.getLong("bonus_macoin"));
        return j;
    }

    private JSONObject actionJson(JSONObject a) throws JSONException {
        JSONArray extra = new JSONArray();
        for (Long id : longs(a.optJSONArray("extra_product_ids"))) extra.put(productJson(id, false));
        return o("id", a.getLong("id"), "name", a.getString("name"), "description", a.getString("description"),
                "price", a.getLong("price"), "macoin", a.getLong("macoin"), "bonus", a.getLong("bonus"),
                "active_from", a.getString("active_from"), "active_to", a.getString("active_to"),
                "images", new JSONArray().put("/img/action/" + a.getLong("id") + ".png"),
                "product", productJson(a.getLong("product_id"), false), "extra_products", extra);
    }

    private JSONArray productList(JSONObject cafe) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : products.values()) {
            if (p.getLong("network_id") == cafe.getLong("network_id")) a.put(productJson(p.getLong("id"), true));
        }
        return a;
    }

    private JSONArray actionList(JSONObject cafe) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject act : actionsOf(cafe.getLong("network_id"))) a.put(actionJson(act));
        return a;
    }

    private JSONObject cafeProfile(User me, JSONObject c) throws JSONException {
        JSONObject j = cafeItem(c, me.lat, me.lng).put("products", productList(c)).put("actions", actionList(c));
        j.put("result", true);
        return j;
    }

    // ---------------------------------------------------------------- pins

    JSONObject pinJson(Pin p, long viewer) throws JSONException {
        User u = users.get(p.user);
        JSONArray images = new JSONArray();
        for (String s : p.images) images.put(o("url", s));
        return o("id", p.id, "text", p.text, "f_read", p.user == viewer ? 1 : 0, "created_on", p.created,
                "geo", o("lat", p.lat, "lng", p.lng), "images", images,
                "user", o("id", u.id, "first_name", u.first, "avatar_small", avatarPath(u), "lang_ids", arr(u.langs)));
    }

    private JSONObject pinSearch(User me, Req r) throws JSONException {
        double lat = r.needDouble("lat"), lng = r.needDouble("lng");
        Double radius = r.optDouble("radius");
        JSONArray a = new JSONArray();
        for (int i = pins.size() - 1; i >= 0; i--) {
            Pin p = pins.get(i);
            if (radius == null || meters(lat, lng, p.lat, p.lng) <= radius * 1000) a.put(pinJson(p, me.id));
        }
        return ok().put("pins", a);
    }

    private JSONObject createPin(User me, Req r) throws JSONException {
        Pin p = new Pin();
        p.text = r.need("text");
        p.lat = r.needDouble("lat");
        p.lng = r.needDouble("lng");
        p.id = nextPin++;
        p.user = me.id;
        p.created = now();
        for (byte[] f : r.files("images[]")) p.images.add(upload(f, "pins/").path);
        pins.add(p);
        me.lat = p.lat;
        me.lng = p.lng;
        return ok().put("id", p.id);
    }

    // ---------------------------------------------------------------- loyalty cards and orders

    private JSONObject loyalty(User me) throws JSONException {
        JSONArray a = new JSONArray();
        for (Card c : cards) {
            if (c.user != me.id) continue;
            a.put(o("id", c.id, "network_id", c.net, "network_name", nets.get(c.net).getString("name"), "address", c.address,
                    "logo", "/img/net/" + c.net + ".png", "image", "/img/card/" + c.net + ".png", "value", c.value));
        }
        return ok().put("cards", a);
    }

    Card card(long user, long net, String address) {
        for (Card c : cards) if (c.user == user && c.net == net) return c;
        Card c = new Card();
        c.id = nextCard++;
        c.user = user;
        c.net = net;
        c.address = address;
        c.value = seed.optLong("card_start_macoins");
        cards.add(c);
        return c;
    }

    private List<Long> indexed(Req r, String name) {
        List<Long> l = new ArrayList<>();
        for (String k : r.params.keySet()) if (k.startsWith(name + "[")) l.addAll(r.longs(k));
        return l;
    }

    private JSONObject createOrder(User me, Req r) throws JSONException {
        JSONObject c = cafe(r.needLong("cafe_id"));
        long net = c.getLong("network_id");
        Order o = new Order();
        o.actions = indexed(r, "action_ids");
        o.products = indexed(r, "product_ids");
        if (o.actions.isEmpty() && o.products.isEmpty()) throw new Refusal("EmptyOrder");
        for (Long id : o.actions) {
            JSONObject a = actions.get(id);
            if (a == null || a.getLong("network_id") != net || !activeAction(a)) throw new Refusal("ActionNotFound");
            o.price += a.getLong("price");
            o.macoin += a.getLong("macoin");
            o.bonus += a.getLong("bonus");
        }
        for (Long id : o.products) {
            JSONObject p = products.get(id);
            if (p == null || p.getLong("network_id") != net) throw new Refusal("ProductNotFound");
            o.price += p.getLong("price");
            o.macoin += p.getLong("price_macoin");
            o.bonus += p.getLong("bonus_macoin");
        }
        o.id = nextOrder++;
        o.user = me.id;
        o.cafe = c.getLong("id");
        o.card = card(me.id, net, c.getString("address")).id;
        orders.add(o);
        return ok().put("id", o.id);
    }

    private Order order(User me, long id) {
        for (Order o : orders) if (o.id == id && o.user == me.id) return o;
        throw new Refusal("OrderNotFound");
    }

    private Card cardOf(Order o) {
        for (Card c : cards) if (c.id == o.card) return c;
        throw new IllegalStateException("card " + o.card);
    }

    static String statusText(int status) {
        return status == 1 ? "Новый" : status == 3 ? "Отменён" : "Выполнен";
    }

    JSONObject orderItem(Order o) throws JSONException {
        JSONObject c = cafes.get(o.cafe);
        JSONArray items = new JSONArray();
        for (Long id : o.actions) items.put(o("id", id, "name", actions.get(id).getString("name")));
        for (Long id : o.products) items.put(o("id", id, "name", products.get(id).getString("name")));
        return o("id", o.id, "image", "/img/net/" + c.getLong("network_id") + ".png", "status", o.status,
                "status_text", statusText(o.status), "price_total", o.price, "macoin_total", o.macoin, "bonus_total", o.bonus,
                "payment_type", o.payment, "card_id", o.card, "cafe", o("id", o.cafe, "address", c.getString("address")), "items", items);
    }

    private JSONObject orderList(User me, Req r) throws JSONException {
        long cardId = r.needLong("card_id");
        boolean mine = false;
        for (Card c : cards) mine |= c.id == cardId && c.user == me.id;
        if (!mine) throw new Refusal("CardNotFound");
        List<Order> l = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).card == cardId) l.add(orders.get(i));
        JSONArray a = new JSONArray();
        for (Order o : page(l, r, 10)) a.put(orderItem(o));
        return ok().put("orders", a);
    }

    private JSONObject orderDetail(Order o) throws JSONException {
        JSONArray acts = new JSONArray(), prods = new JSONArray();
        for (Long id : o.actions) {
            JSONObject a = actions.get(id);
            JSONArray extra = new JSONArray();
            for (Long e : longs(a.optJSONArray("extra_product_ids"))) extra.put(detailProduct(e));
            acts.put(o("id", id, "image", "/img/action/" + id + ".png", "name", a.getString("name"), "description",
                    a.getString("description"), "price", a.getLong("price"), "macoin", a.getLong("macoin"), "bonus",
                    a.getLong("bonus"), "product", detailProduct(a.getLong("product_id")), "extra", extra));
        }
        for (Long id : o.products) {
            JSONObject p = products.get(id);
            prods.put(detailProduct(id).put("price", p.getLong("price")).put("macoin", p.getLong("price_macoin"))
                    .put("bonus", p.getLong("bonus_macoin")));
        }
        JSONObject j = orderItem(o);
        Card card = cardOf(o);
        j.put("result", true).put("image", "/img/card/" + card.net + ".png").put("available_macoins", card.value)
                .put("items", o("actions", acts, "products", prods));
        return j;
    }

    private JSONObject detailProduct(long id) throws JSONException {
        JSONObject p = products.get(id);
        return o("id", id, "image", "/img/product/" + id + ".png", "name", p.getString("name"), "description", p.getString("description"));
    }

    private static boolean payable(Order o) {
        return o.status == 1 || o.status == 6 || o.status == 7;
    }

    private JSONObject payMacoin(Order o) throws JSONException {
        Card c = cardOf(o);
        if (!payable(o)) throw new Refusal("OrderNotPayable");
        if (o.payment == 2) return ok();
        if (c.value < o.macoin) throw new Refusal("NotEnoughMacoins");
        c.value -= o.macoin;
        o.payment = 2;
        return ok();
    }

    private JSONObject payCash(Order o) throws JSONException {
        if (!payable(o)) throw new Refusal("OrderNotPayable");
        refundMacoins(o);
        return ok();
    }

    private JSONObject cancel(Order o) throws JSONException {
        if (!payable(o)) throw new Refusal("OrderNotCancellable");
        refundMacoins(o);
        o.status = 3;
        return ok();
    }

    /** An order paid in MaCoins gives them back to its card; either way it is then to be paid in cash. */
    private void refundMacoins(Order o) {
        if (o.payment == 2) cardOf(o).value += o.macoin;
        o.payment = 1;
    }
}
