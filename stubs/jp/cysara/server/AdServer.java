// Stand-in for the servers the game's ad code talks to: the Octoba ad network (its API init/ and
// AppC/, its app-list and agreement pages), the GameFeat offer wall, the house-ad icons and pages
// and the studio's info text. One small HTTP server on 127.0.0.1 whose answers are computed from
// each request. start() also points the code's settings (system properties) at it.
package jp.cysara.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class AdServer {
    public static final int DEFAULT_PORT = 8765;

    /** The apps the network advertises: package name to title. */
    static final Map<String, String> CATALOGUE = new LinkedHashMap<String, String>();

    static {
        CATALOGUE.put("com.example.puzzle", "Puzzle Tiles");
        CATALOGUE.put("com.example.racer", "Street Racer");
        CATALOGUE.put("com.example.quiz", "Quiz Night");
    }

    private static HttpServer server;
    private static final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();

    private AdServer() {
    }

    /**
     * Starts the server on 127.0.0.1 at the port in the system property "adserver.port" (default
     * 8765; 0 takes a free one and keeps it for later starts), sets the code's URL properties to it and returns its base URL.
     * A second call returns the running server's base.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            int port = Integer.getInteger("adserver.port", DEFAULT_PORT);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", AdServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "AdServer");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            // A free port, once taken, is kept for later starts: ServerUrls reads its base only once.
            if (port == 0) System.setProperty("adserver.port", String.valueOf(server.getAddress().getPort()));
        }
        String base = baseUrl();
        System.setProperty("octoba.webBase", base);
        System.setProperty("octoba.apiBase", base);
        System.setProperty("gamefeat.base", base + "gamefeat/");
        System.setProperty("owlhead.imgBase", base + "house/img/");
        System.setProperty("owlhead.urlBase", base + "house/");
        System.setProperty("owlhead.infoUrl", base + "qg/owlhead_info.txt");
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Every request so far, oldest first: its parameters plus "path" (and "act" for AppC/). */
    public static List<Map<String, String>> received() {
        return new ArrayList<Map<String, String>>(received);
    }

    public static void clearReceived() {
        received.clear();
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                q.putAll(parseMultipart(new String(body, StandardCharsets.UTF_8), type));
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            Map<String, String> record = new LinkedHashMap<String, String>(q);
            record.put("path", path);
            received.add(record);

            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
            Matcher m;
            if (path.equals("/init/")) {
                send(ex, 200, "application/json", init(q));
            } else if (path.equals("/AppC/")) {
                send(ex, 200, "text/xml", appc(q));
            } else if (path.startsWith("/webview/ad_apps/agreement")) {
                send(ex, 200, "text/html", agreementPage(q));
            } else if (path.startsWith("/webview/ad_apps")) {
                send(ex, 200, "text/html", listPage(q));
            } else if (path.equals("/gamefeat/wall")) {
                send(ex, 200, "text/html", wallPage(q, base));
            } else if (path.equals("/gamefeat/child")) {
                send(ex, 200, "text/html", childPage(q, base));
            } else if ((m = Pattern.compile("/gamefeat/icon/([^/]+)\\.png").matcher(path)).matches()) {
                send(ex, 200, "image/png", png(m.group(1), null));
            } else if ((m = Pattern.compile("/house/img/(\\d+)\\.png").matcher(path)).matches()) {
                send(ex, 200, "image/png", png(m.group(1), "AD " + m.group(1)));
            } else if ((m = Pattern.compile("/house/(\\d+)\\.html").matcher(path)).matches()) {
                send(ex, 200, "text/html", housePage(m.group(1), base));
            } else if (path.equals("/qg/owlhead_info.txt")) {
                send(ex, 200, "text/plain", infoText(base));
            } else {
                send(ex, 404, "text/plain", "not found: " + path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---- Octoba API ----

    /** GET init/: the media's config, derived from its media key, package and device ids. */
    static String init(Map<String, String> q) {
        String mediaKey = get(q, "media_key");
        String pkg = get(q, "package");
        if (mediaKey.isEmpty() || pkg.isEmpty()) {
            return json("result", "error", "message", "media_key and package are required");
        }
        String mediaId = "m" + id(pkg);
        String userId = get(q, "user_id");
        if (userId.isEmpty() && !get(q, "uid").isEmpty()) {
            userId = "u" + id(get(q, "uid"));
        }
        return json("result", "success",
                "account_id", "a" + id(mediaKey),
                "media_id", mediaId,
                "media_apps_id", mediaId + "-" + id(pkg + ":" + get(q, "app_version_code")),
                "user_id", userId,
                "app_version", get(q, "app_version_name"));
    }

    /** POST AppC/ (multipart): get_gid, logging_change and click. */
    static String appc(Map<String, String> q) {
        String act = get(q, "act");
        if (get(q, "mk").isEmpty()) {
            return xml("status", "400", "message", "mk is required");
        }
        if (act.equals("get_gid")) {
            String sid = get(q, "sid");
            // One id per device, so that every app on it gets the same.
            String gid = !sid.isEmpty() && !sid.equals("null") ? sid
                    : "g" + id(get(q, "model") + "/" + get(q, "fwv") + "/" + get(q, "locale") + "/" + get(q, "mcc") + "/" + get(q, "mnc"));
            return xml("status", "200", "gid", gid);
        } else if (act.equals("logging_change")) {
            int count = 0;
            StringBuilder packages = new StringBuilder();
            for (String entry : get(q, "apps").split(";")) {
                if (entry.endsWith("::PACKAGE_ADD")) {
                    count++;
                    packages.append(packages.length() > 0 ? "," : "").append(entry.substring(0, entry.length() - "::PACKAGE_ADD".length()));
                }
            }
            return xml("status", count > 0 ? "200" : "400", "count", String.valueOf(count), "packages", packages.toString());
        } else if (act.equals("click")) {
            String target = get(q, "target_package");
            return target.isEmpty() ? xml("status", "400", "message", "target_package is required")
                    : xml("status", "200", "target_package", target, "pr_type", get(q, "pr_type"));
        }
        return xml("status", "400", "message", "unknown act: " + act);
    }

    /** The app list: the catalogue less the asking app; the page keeps the apps not installed. */
    static String listPage(Map<String, String> q) {
        String own = get(q, "media_pn").isEmpty() ? get(q, "package") : get(q, "media_pn");
        StringBuilder apps = new StringBuilder("[");
        for (Map.Entry<String, String> app : CATALOGUE.entrySet()) {
            if (app.getKey().equals(own)) continue;
            if (apps.length() > 1) apps.append(',');
            apps.append(json("pkg_name", app.getKey(), "title", app.getValue()));
        }
        apps.append(']');
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Apps</title></head><body>\n"
                + "<p id=\"ids\">account " + html(get(q, "account_id")) + " / media " + html(get(q, "media_id"))
                + " / apps " + html(get(q, "media_apps_id")) + " / " + html(get(q, "pr_type")) + "</p>\n"
                + "<ul id=\"apps\"></ul>\n"
                + "<p><a href=\"#\" onclick=\"SDK.optout();return false;\">Opt out</a> "
                + "<a href=\"#\" onclick=\"SDK.close();return false;\">Close</a></p>\n"
                + "<script>\nvar apps = " + apps + ";\n"
                + "var names = {}; apps.forEach(function(a) { names[a.pkg_name] = a.title; });\n"
                + "JSON.parse(SDK.editNotInstallApps(JSON.stringify(apps)) || '[]').forEach(function(a) {\n"
                + "  var li = document.createElement('li'), link = document.createElement('a');\n"
                + "  link.href = '#'; link.textContent = names[a.pkg_name] || a.pkg_name;\n"
                + "  link.onclick = function() { SDK.clickAd(a.pkg_name, ''); return false; };\n"
                + "  li.appendChild(link); document.getElementById('apps').appendChild(li);\n"
                + "});\n</script></body></html>\n";
    }

    /** The agreement page: opting in hands over the id the page derives from the request. */
    static String agreementPage(Map<String, String> q) {
        String gid = !get(q, "uid").isEmpty() ? get(q, "uid") : "g" + id(get(q, "package") + "/" + get(q, "account_id"));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Agreement</title></head><body>\n"
                + "<p>Ads for " + html(get(q, "package")) + " (media " + html(get(q, "media_id")) + ") may use an ad id.</p>\n"
                + "<p><a href=\"#\" onclick=\"SDK.optin('" + js(gid) + "');SDK.close();return false;\">Agree</a> "
                + "<a href=\"#\" onclick=\"SDK.optout();SDK.close();return false;\">Disagree</a></p>\n"
                + "</body></html>\n";
    }

    // ---- GameFeat ----

    static String wallPage(Map<String, String> q, String base) {
        String site = get(q, "site_id");
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> app : CATALOGUE.entrySet()) {
            if (app.getKey().equals(site)) continue;
            body.append("<li>").append(html(app.getValue()))
                    .append(" <a href=\"market://details?id=").append(enc(app.getKey())).append("&amp;referrer=gamefeat_").append(enc(site)).append("\">Install</a>")
                    .append(" <a href=\"").append(base).append("gamefeat/child?app=").append(enc(app.getKey())).append("\">Details</a></li>\n");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>GameFeat</title></head><body>\n"
                + "<p>Games for " + html(site) + " (" + html(get(q, "ads_type")) + ")</p><ul>\n" + body + "</ul>\n"
                + "<p><a href=\"" + base + "gamefeat/gfbrowser?url=" + enc(base + "house/1.html") + "\">More games</a> "
                + "<a href=\"" + base + "gamefeat/update\">Reload</a> "
                + "<a href=\"" + base + "gamefeat/back\">Close</a></p></body></html>\n";
    }

    static String childPage(Map<String, String> q, String base) {
        String app = get(q, "app");
        String title = CATALOGUE.containsKey(app) ? CATALOGUE.get(app) : app;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>\n"
                + "<h1>" + html(title) + "</h1>\n"
                + "<p><a href=\"market://details?id=" + enc(app) + "\">Install</a> "
                + "<a href=\"" + base + "gamefeat/back\">Back</a></p></body></html>\n";
    }

    // ---- house ads and info ----

    static String housePage(String k, String base) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Game " + k + "</title></head><body>\n"
                + "<h1>Game " + k + "</h1>\n<p><img src=\"" + base + "house/img/" + k + ".png\"></p>\n"
                + "</body></html>\n";
    }

    static String infoText(String base) {
        StringBuilder text = new StringBuilder("News, " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\n\nMore games:\n");
        for (int k = 1; k <= 4; k++) {
            text.append(base).append("house/").append(k).append(".html\n");
        }
        return text.toString();
    }

    /** A 96 x 96 icon: one solid circle in a colour taken from the name, with the word if given. */
    static byte[] png(String name, String word) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Golden-ratio steps keep neighbouring names (1, 2, 3, 4) far apart in hue.
        g.setColor(Color.getHSBColor((float) (((name.hashCode() & 0x7fffffff) * 0.618034) % 1.0), 0.8f, 0.7f));
        g.fillOval(4, 4, 88, 88);
        if (word != null) {
            try {
                g.setColor(Color.WHITE);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
                int w = g.getFontMetrics().stringWidth(word);
                g.drawString(word, 48 - w / 2, 55);
            } catch (Throwable noFont) {
                // the circle alone still tells the icons apart
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    // ---- helpers ----

    static String get(Map<String, String> q, String key) {
        String value = q.get(key);
        return value == null ? "" : value;
    }

    static String id(String s) {
        return Integer.toString(s.hashCode() & 0x7fffffff, 36);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Parts with a name; a part with no headers (the client sends a trailing empty one) is skipped. */
    static Map<String, String> parseMultipart(String body, String contentType) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        int at = contentType.indexOf("boundary=");
        if (at < 0) return map;
        String boundary = "--" + contentType.substring(at + "boundary=".length()).trim();
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : body.split(Pattern.quote(boundary))) {
            if (part.startsWith("--")) break;
            if (part.startsWith("\r\n")) part = part.substring(2);
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            Matcher m = name.matcher(part.substring(0, split));
            if (!m.find()) continue;
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            map.put(m.group(1), value);
        }
        return map;
    }

    static String json(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append('"').append(js(kv[i])).append("\":\"").append(js(kv[i + 1])).append('"');
        }
        return sb.append('}').toString();
    }

    static String xml(String... kv) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response>");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append('<').append(kv[i]).append('>').append(html(kv[i + 1])).append("</").append(kv[i]).append('>');
        }
        return sb.append("</response>\n").toString();
    }

    static String js(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\' || c == '\'') sb.append('\\').append(c);
            else if (c < 0x20 || c == '<' || c == '>') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
