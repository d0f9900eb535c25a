/*
 * Stand-in for the app's servers (service host, weather host, music host), which can't be had.
 * Call wraps one HTTP exchange of the stand-ins: the parsed query, the body and the reply.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Call {
    final HttpExchange exchange;
    final String method;
    final String path;
    final String rawQuery;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final byte[] body;

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        // A proxy-form request line has an absolute URI; its path and query are taken the same way.
        this.path = exchange.getRequestURI().getRawPath();
        String q = exchange.getRequestURI().getRawQuery();
        this.rawQuery = q == null ? "" : q;
        parseForm(this.rawQuery, params);
        this.body = readAll(exchange.getRequestBody());
        String type = header("Content-Type").toLowerCase();
        if (body.length > 0 && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    /** The named parameter, "" when absent. */
    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The named parameter, or def when absent or empty. */
    String p(String name, String def) {
        String v = params.get(name);
        return v == null || v.length() == 0 ? def : v;
    }

    int intP(String name, int def) {
        try {
            return Integer.parseInt(p(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Everything after "name=" up to the end of the raw query, decoded. Used where the app appends
     * an unencoded URL as the last parameter.
     */
    String tail(String name) {
        String key = name + "=";
        int at = rawQuery.startsWith(key) ? 0 : rawQuery.indexOf("&" + key);
        if (at < 0) {
            return p(name);
        }
        String v = rawQuery.substring(at == 0 ? key.length() : at + 1 + key.length());
        return v.contains("://") ? v : decode(v);
    }

    String header(String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    /** host[:port] the client called, used to build absolute links back to this server. */
    String host() {
        String h = header("Host");
        if (h.length() == 0) {
            h = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return h;
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    void send(int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        if ("HEAD".equals(method)) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    void xml(String text) throws IOException {
        send(200, "text/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void html(String text) throws IOException {
        send(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void json(String text) throws IOException {
        send(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void text(int code, String text) throws IOException {
        send(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void png(byte[] data) throws IOException {
        send(200, "image/png", data);
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!into.containsKey(k)) {
                into.put(k, v);
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
