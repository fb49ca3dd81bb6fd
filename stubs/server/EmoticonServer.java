/*
 * Stand-in for the emoticon server, which can't be had here. It listens on 127.0.0.1 only and serves
 * a catalogue folder: catalogue.json (the albums, each with its emoticons, in the API's own keys)
 * beside each emoticon's image file, named <emoticon_id>.<emoticon_format>. The catalogue is read
 * again at each request, so a changed version or a dropped album shows on the next load.
 * Run: EmoticonServer <port> <catalogue folder>
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EmoticonServer {

    private static final String ALBUM_FILES = "/gimg/files/albums/";
    private static final String EMOTICON_FILES = "/gimg/files/emoticons/";

    private final File catalogue;
    private final HttpServer http;

    public EmoticonServer(int port, File catalogue) throws IOException {
        this.catalogue = catalogue;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /**
     * Returns the port it listens on.
     */
    public int start() {
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        EmoticonServer server = new EmoticonServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("emoticon server on http://127.0.0.1:" + server.start() + ", catalogue " + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");

            // Each album gets its zip's URL, each emoticon its album id and its file's URL.
            JsonArray albums;
            try (Reader reader = Files.newBufferedReader(new File(catalogue, "catalogue.json").toPath())) {
                albums = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("albums");
            }
            Map<String, JsonObject> albumsById = new HashMap<>();
            Map<String, JsonObject> emoticonsById = new HashMap<>();
            for (JsonElement a : albums) {
                JsonObject album = a.getAsJsonObject();
                String albumId = album.get("album_id").getAsString();
                album.addProperty("album_url", base + ALBUM_FILES + albumId + ".zip");
                albumsById.put(albumId, album);
                for (JsonElement e : album.getAsJsonArray("album_emoticons")) {
                    JsonObject emoticon = e.getAsJsonObject();
                    String emoticonId = emoticon.get("emoticon_id").getAsString();
                    emoticon.addProperty("emoticon_album_id", albumId);
                    emoticon.addProperty("emoticon_url", base + EMOTICON_FILES + emoticonId);
                    emoticonsById.put(emoticonId, emoticon);
                }
            }

            if (path.equals("/gimg/api/v1/albums")) {
                JsonObject request = readJson(exchange);
                if (!request.has("sdk_open_id") || !request.has("aid")) {
                    reply(exchange, 200, "application/json", body(1001, "sdk_open_id and aid are required", null));
                    return;
                }
                JsonObject data = new JsonObject();
                data.addProperty("mode", 1);
                data.add("albums", albums);
                reply(exchange, 200, "application/json", body(0, "success", data));
            } else if (path.equals("/gimg/api/v1/emoticons-by-ids")) {
                JsonArray list = new JsonArray();
                JsonElement ids = readJson(exchange).get("emoticon_ids");
                if (ids != null) {
                    for (JsonElement id : ids.getAsJsonArray()) {
                        JsonObject emoticon = emoticonsById.get(id.getAsString());
                        if (emoticon != null) {
                            list.add(emoticon);
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.add("emoticon_list", list);
                reply(exchange, 200, "application/json", body(0, "success", data));
            } else if (path.startsWith(ALBUM_FILES) && path.endsWith(".zip")
                    && albumsById.containsKey(path.substring(ALBUM_FILES.length(), path.length() - 4))) {
                // The zip is built from the album's files, each entry named by its emoticon id.
                JsonObject album = albumsById.get(path.substring(ALBUM_FILES.length(), path.length() - 4));
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    for (JsonElement e : album.getAsJsonArray("album_emoticons")) {
                        JsonObject emoticon = e.getAsJsonObject();
                        out.putNextEntry(new ZipEntry(emoticon.get("emoticon_id").getAsString()));
                        out.write(Files.readAllBytes(imageFile(emoticon).toPath()));
                        out.closeEntry();
                    }
                }
                reply(exchange, 200, "application/zip", zip.toByteArray());
            } else if (path.startsWith(EMOTICON_FILES)
                    && emoticonsById.containsKey(path.substring(EMOTICON_FILES.length()))) {
                JsonObject emoticon = emoticonsById.get(path.substring(EMOTICON_FILES.length()));
                reply(exchange, 200, "application/octet-stream", Files.readAllBytes(imageFile(emoticon).toPath()));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private File imageFile(JsonObject emoticon) {
        return new File(catalogue, emoticon.get("emoticon_id").getAsString() + "." + emoticon.get("emoticon_format").getAsString());
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(reader);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
    }

    private static byte[] body(int code, String message, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("data", data);
        return new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
