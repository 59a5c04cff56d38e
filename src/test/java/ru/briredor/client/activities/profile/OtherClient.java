package ru.briredor.client.activities.profile;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ru.briredor.client.Host;
import ru.briredor.client.network.tools.RequestHelper;

/**
 * Another client of the server (a second phone or the web site), signed in to an account of its
 * own or to this device's one; it calls the API as any client would.
 */
final class OtherClient {

    private final String token;

    OtherClient(String token) {
        this.token = token;
    }

    /** Signs in with a social account, as the sign-in screen does. */
    static OtherClient signIn(String code, String socialToken) throws Exception {
        return new OtherClient(new OtherClient(null).call("POST", "auth/social", "code=" + code + "&token=" + socialToken)
                .getString("token"));
    }

    /** A second client of this device's account (the same social sign-in). */
    static OtherClient sameAccount(Host host) throws Exception {
        return signIn("vk", host.app.getSharedPreferences("com.vk.sdk.stand_in", 0).getAll().values().iterator().next().toString());
    }

    /** Calls the API with form fields (urlencoded, "" for none) and returns its JSON answer. */
    JSONObject call(String method, String route, String form) throws Exception {
        boolean get = method.equals("GET");
        URL url = new URL(RequestHelper.getApiUrl() + route + (get && !form.isEmpty() ? "?" + form : ""));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        c.setRequestProperty("lang-id", "1");
        if (!get) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        }
    }
}
