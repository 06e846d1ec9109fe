// Stand-in for the Google Drive v2 service (the real client jars talk to it): a small HTTP server on
// 127.0.0.1 that serves a folder of this machine as the Drive. start(folder) returns the root URL to
// give to Drive.Builder.setRootUrl. It answers files.list (q "'<id>' in parents and trashed=false",
// optionally "and mimeType = '<type>'", with maxResults and pageToken), files.get(id) and the
// download of a file's downloadUrl. The root folder has id "root"; any other entry's id is its path
// relative to the folder, URL-safe Base64 encoded.
package drivestub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DriveServer {
    private static final String FOLDER_TYPE = "application/vnd.google-apps.folder";
    private static final String[] TYPES = {"mp3", "audio/mpeg", "aac", "audio/aac", "wav", "audio/wav",
            "ogg", "audio/ogg", "mid", "audio/midi", "midi", "audio/midi", "3gp", "audio/3gpp", "mp4", "audio/mp4",
            "m4a", "audio/mp4", "amr", "audio/amr", "flac", "audio/flac", "wma", "audio/x-ms-wma",
            "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png"};
    private static final Pattern PARENT = Pattern.compile("'([^']*)' in parents");
    private static final Pattern MIME = Pattern.compile("mimeType\\s*=\\s*'([^']*)'");
    private static HttpServer server;
    private static ExecutorService executor;
    private static File root;
    private static String rootUrl;

    private DriveServer() {
    }

    /** Starts serving folder on a free port of 127.0.0.1 and returns the root URL ("http://127.0.0.1:<port>/"). */
    public static synchronized String start(File folder) throws IOException {
        stop();
        root = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/drive/v2/files", new FilesHandler());
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "DriveServer");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.start();
        rootUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return rootUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static final class FilesHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String rest = exchange.getRequestURI().getRawPath().substring("/drive/v2/files".length());
                Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
                if (rest.length() <= 1) {
                    list(exchange, params);
                } else {
                    String id = URLDecoder.decode(rest.substring(1), "UTF-8");
                    File file = toFile(id);
                    if (file == null || !file.exists()) {
                        error(exchange, 404, "File not found: " + id);
                    } else if ("media".equals(params.get("alt"))) {
                        download(exchange, file);
                    } else {
                        // For "root" the answer's id stays "root", whereas Drive reports the root
                        // folder's real id.
                        json(exchange, 200, describe(id, file));
                    }
                }
            } finally {
                exchange.close();
            }
        }
    }

    /**
     * Only the parent clause and one mimeType clause of q are read, and any other condition such
     * as trashed is ignored. A q that names no parent answers 404, while Drive lists all of the
     * user's files.
     */
    private static void list(HttpExchange exchange, Map<String, String> params) throws IOException {
        String q = params.containsKey("q") ? params.get("q") : "";
        Matcher parent = PARENT.matcher(q);
        File folder = parent.find() ? toFile(parent.group(1)) : null;
        File[] children = folder != null ? folder.listFiles() : null;
        if (children == null) {
            error(exchange, 404, "File not found: " + q);
            return;
        }
        Matcher mime = MIME.matcher(q);
        String mimeType = mime.find() ? mime.group(1) : null;
        int offset;
        int max;
        try {
            String token = params.get("pageToken");
            // The page token is the plain decimal offset of the next item, not an opaque Drive
            // token, and maxResults has no upper bound here, unlike Drive's limit of 1000.
            offset = token == null || token.length() == 0 ? 0 : Integer.parseInt(token);
            max = params.containsKey("maxResults") ? Integer.parseInt(params.get("maxResults")) : 100;
        } catch (NumberFormatException e) {
            error(exchange, 400, "Invalid Value");
            return;
        }
        Arrays.sort(children);
        String parentPath = parent.group(1).equals("root") ? "" : path(parent.group(1));
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (File child : children) {
            Map<String, Object> item = describe(id(parentPath + "/" + child.getName()), child);
            if (mimeType == null || mimeType.equals(item.get("mimeType"))) {
                items.add(item);
            }
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        if (offset + max < items.size()) {
            result.put("nextPageToken", String.valueOf(offset + max));
        }
        result.put("items", items.subList(Math.min(offset, items.size()), Math.min(offset + max, items.size())));
        json(exchange, 200, result);
    }

    private static void download(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            error(exchange, 400, "Only files with binary content can be downloaded");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", mimeType(file));
        exchange.sendResponseHeaders(200, file.length());
        OutputStream out = exchange.getResponseBody();
        Files.copy(file.toPath(), out);
        out.close();
    }

    /** The Drive file resource of an entry; folders carry no file name, size or download URL. */
    private static Map<String, Object> describe(String id, File file) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("id", id);
        item.put("title", file.getName());
        item.put("mimeType", mimeType(file));
        if (file.isFile()) {
            item.put("originalFilename", file.getName());
            item.put("fileSize", String.valueOf(file.length()));
            item.put("downloadUrl", rootUrl + "drive/v2/files/" + id + "?alt=media");
        }
        return item;
    }

    /**
     * The type comes from the file name's extension alone, unlike Drive, which keeps the type a
     * file was uploaded with.
     */
    private static String mimeType(File file) {
        if (file.isDirectory()) {
            return FOLDER_TYPE;
        }
        String name = file.getName().toLowerCase();
        String extension = name.substring(name.lastIndexOf('.') + 1);
        for (int i = 0; i < TYPES.length; i += 2) {
            if (TYPES[i].equals(extension)) {
                return TYPES[i + 1];
            }
        }
        return "application/octet-stream";
    }

    private static String id(String path) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(path.getBytes(StandardCharsets.UTF_8));
    }

    /** The path relative to the folder ("/a/b.mp3") of an id, or null if it is no id. */
    private static String path(String id) {
        try {
            return new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static File toFile(String id) {
        if (id.equals("root")) {
            return root;
        }
        String path = path(id);
        return path != null ? new File(root, path) : null;
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    /**
     * The error body holds only code and message, without the errors list that Drive adds.
     */
    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("error", error);
        json(exchange, code, result);
    }

    private static void json(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
