package ru.briredor.client.activities.people;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import stubs.server.StubServer;

/** Another person on their own device: signs in to the server and calls it as that user. */
final class OtherUser {

    static final long ANNA = 1;

    final long id;
    private final String token;

    private OtherUser(long id, String token) {
        this.id = id;
        this.token = token;
    }

    /** Anna (seed user 1), signed in with Facebook. */
    static OtherUser anna() {
        return new OtherUser(ANNA, call(null, "POST", "auth/social", null, "code", "fb", "token", "anna").optString("token"));
    }

    /** A new person near the seed cafes, signed in with VK and registered with a name and an avatar. */
    static OtherUser join(String name) {
        String social = UUID.randomUUID().toString();
        String token = call(null, "POST", "auth/social", null, "code", "vk", "token", social).optString("token");
        long id = ok(call(token, "POST", "user/profile", new byte[] {1, 2, 3}, "first_name", name, "birthdate", "1992-03-03",
                "sex", "F", "lang_ids[]", "1")).optLong("id");
        return new OtherUser(id, token);
    }

    void send(long to, String text) {
        ok(call(token, "POST", "chat/send", null, "user_id", String.valueOf(to), "content", text));
    }

    long offerMeet(long to, long cafeId) {
        return ok(call(token, "POST", "chat/meet/offer", null, "user_id", String.valueOf(to), "cafe_id", String.valueOf(cafeId))).optLong("id");
    }

    void pin(String text, double lat, double lng) {
        ok(call(token, "POST", "pin/create", null, "text", text, "lat", String.valueOf(lat), "lng", String.valueOf(lng)));
    }

    /** The meets with that person as this user's chat lists them: id, status, cafe. */
    JSONArray meets(long with) {
        return ok(call(token, "GET", "chat/meet/list", null, "user_id", String.valueOf(with))).optJSONArray("items");
    }

    private static JSONObject ok(JSONObject answer) {
        if (!answer.optBoolean("result")) {
            throw new AssertionError(answer.toString());
        }
        return answer;
    }

    /** A multipart form with the fields and, if given, an avatar file; for a GET the fields go in the query. */
    private static JSONObject call(String token, String method, String route, byte[] avatar, String... fields) {
        try {
            if (method.equals("GET")) {
                route += "?" + fields[0] + "=" + fields[1];
                fields = new String[0];
            }
            String boundary = "other-user-form";
            ByteArrayOutputStream form = new ByteArrayOutputStream();
            for (int i = 0; i < fields.length; i += 2) {
                form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                        + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            if (avatar != null) {
                form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\"a.jpg\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                form.write(avatar);
                form.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            form.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.get().port() + "/api/v1/" + route).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (!method.equals("GET")) {
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    form.writeTo(out);
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new AssertionError(route, e);
        }
    }
}
