// Stands in for the video-info service behind VideoInfoClient. On 127.0.0.1 it answers
// GET /api/info?url=<page> by fetching the page and listing the video links in it (video and
// source tags, links to media files), in the JSON that VideoInfo, Info and Format read. A page
// that cannot be fetched or holds no video gives "error".
package videoinfo;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoInfoServer {

    private static final Pattern TITLE =
            Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern TAG =
            Pattern.compile("<(video|source|a)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile(
            "([a-zA-Z-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    private static final Pattern CHARSET =
            Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);
    private static final List<String> MEDIA_EXTENSIONS = List.of(
            "mp4", "m4v", "webm", "m3u8", "mpd", "mkv", "mov", "flv", "avi", "wmv", "3gp", "ts",
            "ogv");

    private final HttpServer server;

    public VideoInfoServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/info", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String page = queryParameter(exchange.getRequestURI().getRawQuery(), "url");
        JsonObject answer = new JsonObject();
        answer.addProperty("url", page);
        if (page == null) {
            answer.addProperty("error", "missing url parameter");
        } else {
            try {
                JsonObject info = describe(page);
                if (info == null) {
                    answer.addProperty("error", "no video found on " + page);
                } else {
                    answer.add("info", info);
                }
            } catch (IOException | RuntimeException e) {
                answer.addProperty("error", e.toString());
            }
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String queryParameter(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(name)) {
                return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * The info object for the page: the video itself when there is one, a playlist of entries
     * when there are several, null when there is none.
     */
    private static JsonObject describe(String page) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        String html;
        URL base;
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + page);
            }
            base = connection.getURL();
            html = read(connection);
        } finally {
            connection.disconnect();
        }

        Matcher titleMatcher = TITLE.matcher(html);
        String title = titleMatcher.find()
                ? unescape(titleMatcher.group(1).trim().replaceAll("\\s+", " ")) : fileName(base);
        String host = base.getHost();

        // Video URL -> {extension, poster (thumbnail)}, in page order without repeats.
        Map<String, String[]> videos = new LinkedHashMap<>();
        Matcher tag = TAG.matcher(html);
        String poster = null;
        while (tag.find()) {
            String name = tag.group(1).toLowerCase(Locale.ROOT);
            Map<String, String> attributes = attributes(tag.group(2));
            if (name.equals("video")) {
                poster = attributes.containsKey("poster")
                        ? resolve(base, attributes.get("poster")) : null;
            }
            String link = name.equals("a") ? attributes.get("href") : attributes.get("src");
            String url = link == null ? null : resolve(base, link);
            if (url == null || videos.containsKey(url)) {
                continue;
            }
            // A link counts by its media extension; a source tag also by its type; a video
            // tag's own src is a video whatever its name.
            String ext = extension(url);
            if (ext == null && name.equals("source")) {
                ext = typeExtension(attributes.get("type"));
            }
            if (ext == null && name.equals("video")) {
                ext = "mp4";
            }
            if (ext != null) {
                videos.put(url, new String[] {ext, name.equals("a") ? null : poster});
            }
        }
        if (videos.isEmpty()) {
            return null;
        }

        List<JsonObject> entries = new ArrayList<>();
        for (Map.Entry<String, String[]> video : videos.entrySet()) {
            String entryTitle = videos.size() == 1
                    ? title : title + " - " + baseName(new URL(video.getKey()));
            entries.add(video(video.getKey(), video.getValue()[0], video.getValue()[1], entryTitle,
                    host, base.toString()));
        }
        if (entries.size() == 1) {
            return entries.get(0);
        }
        JsonObject playlist = new JsonObject();
        playlist.addProperty("_type", "playlist");
        playlist.addProperty("title", title);
        playlist.addProperty("extractor", host);
        playlist.addProperty("id", fileName(base));
        playlist.addProperty("webpage_url", base.toString());
        JsonArray array = new JsonArray();
        for (JsonObject entry : entries) {
            array.add(entry);
        }
        playlist.add("entries", array);
        return playlist;
    }

    /**
     * One video with a single format for its URL.
     */
    private static JsonObject video(String url, String ext, String thumbnail, String title,
                                    String host, String webpageUrl) throws IOException {
        String scheme = new URL(url).getProtocol();
        String protocol = ext.equals("m3u8") ? "m3u8_native" : scheme;
        String formatId = ext.equals("m3u8") ? "hls" : ext.equals("mpd") ? "dash" : ext;

        JsonObject format = new JsonObject();
        format.addProperty("url", url);
        format.addProperty("ext", ext);
        format.addProperty("format_id", formatId);
        format.addProperty("format", formatId);
        format.addProperty("protocol", protocol);
        JsonArray formats = new JsonArray();
        formats.add(format);

        JsonObject video = new JsonObject();
        video.addProperty("id", baseName(new URL(url)));
        video.addProperty("title", title);
        video.addProperty("ext", ext);
        video.addProperty("url", url);
        video.addProperty("protocol", protocol);
        video.addProperty("format_id", formatId);
        video.addProperty("extractor", host);
        video.addProperty("webpage_url", webpageUrl);
        if (thumbnail != null) {
            video.addProperty("thumbnail", thumbnail);
        }
        video.add("formats", formats);
        return video;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        Charset charset = StandardCharsets.UTF_8;
        String contentType = connection.getContentType();
        if (contentType != null) {
            Matcher matcher = CHARSET.matcher(contentType);
            if (matcher.find() && Charset.isSupported(matcher.group(1))) {
                charset = Charset.forName(matcher.group(1));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(charset);
        }
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attributes = new LinkedHashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(text);
        while (matcher.find()) {
            String value = matcher.group(2) != null ? matcher.group(2)
                    : matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
            attributes.put(matcher.group(1).toLowerCase(Locale.ROOT), unescape(value.trim()));
        }
        return attributes;
    }

    /**
     * The link made absolute against the page, null when it is not http(s).
     */
    private static String resolve(URL base, String link) {
        try {
            URL url = new URL(base, link.replace(" ", "%20"));
            String scheme = url.getProtocol();
            if (!scheme.equals("http") && !scheme.equals("https")) {
                return null;
            }
            return url.toURI().normalize().toString();
        } catch (IOException | java.net.URISyntaxException e) {
            return null;
        }
    }

    /**
     * The media extension of the URL's path, null when it has none.
     */
    private static String extension(String url) {
        String path = URI.create(url).getPath();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        return MEDIA_EXTENSIONS.contains(ext) ? ext : null;
    }

    /**
     * The extension a source tag's MIME type stands for, null for none or a non-video type.
     */
    private static String typeExtension(String type) {
        if (type == null) {
            return null;
        }
        type = type.toLowerCase(Locale.ROOT);
        if (type.contains("mpegurl")) {
            return "m3u8";
        }
        if (type.contains("dash+xml")) {
            return "mpd";
        }
        if (type.startsWith("video/")) {
            return type.substring("video/".length()).replaceFirst("[;\\s].*", "");
        }
        return null;
    }

    private static String fileName(URL url) {
        String path = url.getPath();
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? url.getHost() : name;
    }

    /**
     * The file name without its extension: a title, not a file name.
     */
    private static String baseName(URL url) {
        return fileName(url).replaceFirst("\\.[^.]*$", "");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }
}
