package ru.briredor.client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import stubs.server.StubServer;

/**
 * Another person's client (a second phone or the web site), signed in to an account of its own or
 * to this device's one; it calls the server's API as any client would.
 */
public final class OtherUser {

    public static final long ANNA = 1;

    public final long id;
    private final String token;

    private OtherUser(long id, String token) {
        this.id = id;
        this.token = token;
    }

    /** Signs in with a social account, as the sign-in screen does. */
    public static OtherUser signIn(String code, String socialToken) {
        String token = request(null, "POST", "auth/social", null, "code", code, "token", socialToken).optString("token");
        return new OtherUser(StubServer.get().userId(code, socialToken), token);
    }

    /** Anna (seed user 1), signed in with Facebook. */
    public static OtherUser anna() {
        return signIn("fb", "anna");
    }

    /** A second client of this device's account (the same social sign-in). */
    public static OtherUser sameAccount(Host host) {
        return signIn("vk", host.vkToken());
    }

    /** A new person near the seed cafes, signed in with VK and registered with a name and an avatar. */
    public static OtherUser join(String name) {
        OtherUser user = signIn("vk", UUID.randomUUID().toString());
        ok(request(user.token, "POST", "user/profile", new byte[] {1, 2, 3}, "first_name", name, "birthdate", "1992-03-03",
                "sex", "F", "lang_ids[]", "1"));
        return user;
    }

    public void send(long to, String text) {
        call("POST", "chat/send", "user_id", String.valueOf(to), "content", text);
    }

    public long offerMeet(long to, long cafeId) {
        return call("POST", "chat/meet/offer", "user_id", String.valueOf(to), "cafe_id", String.valueOf(cafeId)).optLong("id");
    }

    public void pin(String text, double lat, double lng) {
        call("POST", "pin/create", "text", text, "lat", String.valueOf(lat), "lng", String.valueOf(lng));
    }

    /** The meets with that person as this user's chat lists them: id, status, cafe. */
    public JSONArray meets(long with) {
        return call("GET", "chat/meet/list", "user_id", String.valueOf(with)).optJSONArray("items");
    }

    /** Calls the API as this user with the form fields (names and values in turn); the answer must be a success. */
    public JSONObject call(String method, String route, String... fields) {
        return ok(request(token, method, route, null, fields));
    }

    private static JSONObject ok(JSONObject answer) {
        if (!answer.optBoolean("result")) {
            throw new AssertionError(answer.toString());
        }
        return answer;
    }

    /** A multipart form with the fields and, if given, an avatar file; for a GET the fields go in the query. */
    private static JSONObject request(String token, String method, String route, byte[] avatar, String... fields) {
        try {
            boolean get = method.equals("GET");
            String boundary = "other-user-form";
            StringBuilder query = new StringBuilder();
            ByteArrayOutputStream form = new ByteArrayOutputStream();
            for (int i = 0; i < fields.length; i += 2) {
                if (get) {
                    query.append(i == 0 ? "?" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
                } else {
                    form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                            + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            if (avatar != null) {
                form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\"a.jpg\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                form.write(avatar);
                form.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            form.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            URL url = new URL("https://127.0.0.1:" + StubServer.get().port() + "/api/v1/" + route + query);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            c.setRequestProperty("lang-id", "1");
            if (!get) {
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
