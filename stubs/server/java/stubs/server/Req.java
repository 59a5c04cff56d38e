/*
 * Parses one exchange eagerly in the constructor. The query string goes into params, and a
 * urlencoded or multipart body adds to it, while multipart parts with a filename go into files
 * instead. Each name keeps every value in arrival order. The need, num and parse helpers turn a
 * missing or unparsable value into Store.Refusal("InvalidParams").
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One HTTP request: headers, query and form fields (urlencoded or multipart, LF or CRLF line ends) and file parts. */
final class Req {
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");

    final String method;
    final HttpExchange x;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, List<byte[]>> files = new LinkedHashMap<>();

    Req(HttpExchange x) throws IOException {
        this.x = x;
        method = x.getRequestMethod().toUpperCase();
        urlEncoded(x.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = x.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = x.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return;
        Matcher b = BOUNDARY.matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && b.find()) {
            multipart(body, b.group(1).trim());
        } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            urlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void urlEncoded(String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            add(params, dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return;
        pos += first.length;
        // The byte after the first boundary decides whether parts are split on CRLF or LF. A
        // value's line end before the next delimiter is part of delim, so it never reaches the
        // stored value.
        boolean crlf = pos < body.length && body[pos] == '\r';
        byte[] delim = ((crlf ? "\r\n--" : "\n--") + boundary).getBytes(StandardCharsets.ISO_8859_1);
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            pos += crlf ? 2 : 1;
            int end = indexOf(body, delim, pos);
            if (end < 0) return;
            int h = pos;
            String disposition = "";
            while (h < end) {
                int nl = h;
                while (nl < end && body[nl] != '\n') nl++;
                String line = new String(body, h, nl - h, StandardCharsets.UTF_8).trim();
                h = Math.min(nl + 1, end);
                if (line.isEmpty()) break;
                if (line.toLowerCase().startsWith("content-disposition:")) disposition = line.substring(20);
            }
            Matcher n = NAME.matcher(disposition);
            if (n.find()) {
                byte[] value = java.util.Arrays.copyOfRange(body, h, end);
                if (FILE.matcher(disposition).find()) add(files, n.group(1), value);
                else add(params, n.group(1), new String(value, StandardCharsets.UTF_8));
            }
            pos = end + delim.length;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static <T> void add(Map<String, List<T>> m, String k, T v) {
        m.computeIfAbsent(k, key -> new ArrayList<>()).add(v);
    }

    String header(String name) {
        return x.getRequestHeaders().getFirst(name);
    }

    Double headerDouble(String name) {
        try {
            String v = header(name);
            return v == null ? null : Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    boolean has(String n) {
        return params.containsKey(n);
    }

    String str(String n) {
        List<String> l = params.get(n);
        return l == null ? null : l.get(0);
    }

    List<String> all(String n) {
        List<String> l = params.get(n);
        return l == null ? Collections.<String>emptyList() : l;
    }

    String need(String n) {
        String v = str(n);
        if (v == null) throw new Store.Refusal("InvalidParams");
        return v;
    }

    long needLong(String n) {
        return parseLong(need(n));
    }

    double needDouble(String n) {
        try {
            return Double.parseDouble(need(n).trim());
        } catch (NumberFormatException e) {
            throw new Store.Refusal("InvalidParams");
        }
    }

    Double optDouble(String n) {
        return has(n) ? needDouble(n) : null;
    }

    int num(String n, int def) {
        return has(n) ? (int) needLong(n) : def;
    }

    List<Long> longs(String n) {
        List<Long> r = new ArrayList<>();
        for (String s : all(n)) r.add(parseLong(s));
        return r;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Store.Refusal("InvalidParams");
        }
    }

    List<byte[]> files(String n) {
        List<byte[]> l = files.get(n);
        return l == null ? Collections.<byte[]>emptyList() : l;
    }

    byte[] file(String n) {
        List<byte[]> l = files.get(n);
        return l == null ? null : l.get(0);
    }
}
