// Stand-in for the video site's search and channel pages, used because the site is not served here.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves /results?search_query=K&page=N, /channel/{id}/videos and /user/{user}/videos from a
 * catalogue JSON file (read at each request) as pages holding "var ytInitialData = {...};".
 * Plain Java only, so it runs both under Robolectric and with the plain java launcher.
 */
public final class VideoSiteServer {

    private static final int PAGE_SIZE = 10;

    private VideoSiteServer() {
    }

    /** Port 0 picks a free port; read it back from getAddress().getPort(). */
    public static HttpServer start(int port, File catalogue) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, catalogue);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /** Arguments: port, catalogue path. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void answer(HttpExchange exchange, File catalogue) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        boolean search = parts.length == 2 && parts[1].equals("results");
        boolean channel = parts.length == 4 && !parts[2].isEmpty() && parts[3].equals("videos")
                && (parts[1].equals("channel") || parts[1].equals("user"));
        if (!exchange.getRequestMethod().equals("GET") || !(search || channel)) {
            send(exchange, 404, "Not found");
            return;
        }
        List<Object> channels;
        try {
            String text = new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8);
            channels = list(((Map<?, ?>) new Json(text).root()).get("channels"));
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, "Cannot read catalogue: " + e);
            return;
        }
        if (search) {
            Map<String, String> query;
            try {
                query = query(exchange.getRequestURI().getRawQuery());
            } catch (IllegalArgumentException e) {
                send(exchange, 400, "Bad query");
                return;
            }
            String keyword = query.getOrDefault("search_query", "");
            // Search here returns only channels, matched as a case-insensitive substring of the
            // title or description. The real site also returns videos and ranks its results.
            sendPage(exchange, keyword, results(channels, keyword, page(query.get("page"))));
            return;
        }
        String field = parts[1].equals("channel") ? "id" : "user";
        for (Object c : channels) {
            if (c instanceof Map && text(c, field).equals(parts[2])) {
                sendPage(exchange, text(c, "title"), channelPage(c));
                return;
            }
        }
        send(exchange, 404, "No such channel");
    }

    private static Map<String, Object> results(List<Object> channels, String keyword, int page) {
        String k = keyword.toLowerCase(Locale.ROOT);
        List<Object> found = new ArrayList<>();
        for (Object c : channels) {
            if (!(c instanceof Map)) continue;
            if (text(c, "title").toLowerCase(Locale.ROOT).contains(k)
                    || text(c, "description").toLowerCase(Locale.ROOT).contains(k)) {
                found.add(obj("channelRenderer", obj(
                        "channelId", text(c, "id"),
                        "title", obj("simpleText", text(c, "title")),
                        "thumbnail", thumbnails(text(c, "avatar")),
                        "descriptionSnippet", obj("runs", List.of(obj("text", text(c, "description")))),
                        "videoCountText", obj("runs", List.of(obj("text",
                                String.valueOf(list(((Map<?, ?>) c).get("videos")).size())))),
                        "subscriberCountText", obj("simpleText", text(c, "subscribers")))));
            }
        }
        int from = (int) Math.min(found.size(), (page - 1L) * PAGE_SIZE);
        List<Object> items = found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
        return obj("contents", obj("twoColumnSearchResultsRenderer", obj("primaryContents", obj(
                "sectionListRenderer", obj("contents", List.of(obj("itemSectionRenderer", obj("contents", items))))))));
    }

    private static Map<String, Object> channelPage(Object c) {
        List<Object> videos = new ArrayList<>();
        for (Object v : list(((Map<?, ?>) c).get("videos"))) {
            videos.add(obj("richItemRenderer", obj("content", obj("videoRenderer", obj(
                    "videoId", text(v, "id"),
                    "title", obj("runs", List.of(obj("text", text(v, "title")))),
                    "thumbnail", thumbnails(text(v, "thumbnail")),
                    "lengthText", obj("simpleText", text(v, "length")))))));
        }
        // A channel page here holds one header and a single Videos tab that lists every catalogue
        // video at once. Real channel pages have several tabs and load long video lists in further
        // batches.
        return obj(
                "header", obj("c4TabbedHeaderRenderer", obj(
                        "channelId", text(c, "id"),
                        "title", text(c, "title"),
                        "avatar", thumbnails(text(c, "avatar")),
                        "mobileBanner", thumbnails(text(c, "banner")))),
                "contents", obj("twoColumnBrowseResultsRenderer", obj("tabs", List.of(obj("tabRenderer", obj(
                        "title", "Videos",
                        "content", obj("richGridRenderer", obj("contents", videos))))))));
    }

    private static Map<String, Object> thumbnails(String url) {
        return obj("thumbnails", List.of(obj("url", url)));
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : List.of();
    }

    /** A field of a catalogue object as text, "" when missing. */
    private static String text(Object object, String key) {
        Object value = object instanceof Map ? ((Map<?, ?>) object).get(key) : null;
        return value == null ? "" : value.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static int page(String value) {
        try {
            return value == null ? 1 : Math.max(1, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static void sendPage(HttpExchange exchange, String title, Map<String, Object> data) throws IOException {
        StringBuilder json = new StringBuilder();
        write(json, data);
        String escapedTitle = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        // The page holds only the title and the ytInitialData script, unlike the real site's
        // pages, which carry much more markup and script.
        send(exchange, 200, "<!DOCTYPE html><html><head><title>" + escapedTitle + "</title></head><body>"
                + "<script>var ytInitialData = " + json + ";</script></body></html>");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Writes maps, lists and strings as JSON; '<', '>' and '&' are escaped so no "</script>" appears. */
    private static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                write(out, e.getKey());
                out.append(':');
                write(out, e.getValue());
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                out.append(sep);
                write(out, item);
                sep = ",";
            }
            out.append(']');
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    /** A small JSON reader: objects become maps, arrays lists, numbers Double. */
    private static final class Json {

        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object root() {
            Object value = value();
            skip();
            if (i < s.length()) throw error();
            return value;
        }

        private Object value() {
            skip();
            if (i >= s.length()) throw error();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                if (take('}')) return map;
                do {
                    skip();
                    String key = string();
                    if (!take(':')) throw error();
                    map.put(key, value());
                } while (take(','));
                if (!take('}')) throw error();
                return map;
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                if (take(']')) return list;
                do {
                    list.add(value());
                } while (take(','));
                if (!take(']')) throw error();
                return list;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw error();
            return Double.valueOf(s.substring(start, i));
        }

        private String string() {
            if (!take('"')) throw error();
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> {
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> b.append(e);
                }
            }
        }

        private boolean take(char c) {
            skip();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("Bad JSON at offset " + i);
        }
    }
}
