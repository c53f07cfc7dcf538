// Stand-in for the app's effects server and theme-preview listing (Constant.EFFECTS_URL and
// Constant.THEMES_URL): one HTTP server on 127.0.0.1 serving both. Effects come from the folders
// resources/effects/<name>/<name>_NNN.png, numbered 1, 2, ... in name order: the list, each one's
// zip (folder <name>/, built on request) and its thumbnail (first frame). The theme listing has one
// entry per THEMES value, in THEMES order, with resources/themes/<name>.gif and <name>.png.
// While the system property effects.down is "true" every request is answered 404, as by a server
// that is briefly down.
package com.music.video.maker.host;

import com.music.video.maker.utils.THEMES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.StringJoiner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EffectsServer {

    private static final String EFFECTS = "/files/effect2/";
    private static final String THEMES_PATH = "/themes/";

    /** Starts the server once per JVM and sets "effects.url" and "themes.url" to it. */
    public static synchronized void start() {
        if (System.getProperty("effects.url") != null) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", EffectsServer::handle);
            server.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("effects.url", base + EFFECTS + "effect.php");
            System.setProperty("themes.url", base + THEMES_PATH + "list");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
        File[] effects = resource("effects").listFiles(File::isDirectory);
        Arrays.sort(effects);
        byte[] body = null;
        try {
            if (path.equals(EFFECTS + "effect.php")) {
                StringJoiner json = new StringJoiner(",", "[", "]");
                for (int i = 0; i < effects.length; i++) {
                    json.add(String.format("{\"effect_img\":\"%s%s%d.png\",\"effect_number\":\"%d\",\"effect_name\":\"%s\"}",
                            base, EFFECTS, i + 1, i + 1, effects[i].getName()));
                }
                body = json.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(THEMES_PATH + "list")) {
                StringJoiner json = new StringJoiner(",", "{\"stat\":\"ok\",\"photoset\":{\"photo\":[", "]}}");
                for (THEMES theme : THEMES.values()) {
                    json.add(String.format("{\"id\":\"%1$s\",\"title\":\"%1$s\",\"url_o\":\"%2$s%1$s.gif\",\"url_m\":\"%2$s%1$s.png\"}",
                            theme.name(), base + THEMES_PATH));
                }
                body = json.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(THEMES_PATH)) {
                body = Files.readAllBytes(new File(resource("themes"), path.substring(THEMES_PATH.length())).toPath());
            } else if (path.startsWith(EFFECTS)) {
                String file = path.substring(EFFECTS.length());
                File effect = effects[Integer.parseInt(file.substring(0, file.indexOf('.'))) - 1];
                File[] frames = effect.listFiles();
                Arrays.sort(frames);
                body = file.endsWith(".zip") ? zip(effect.getName(), frames) : Files.readAllBytes(frames[0].toPath());
            }
        } catch (IOException | RuntimeException e) {
            body = null;
        }
        if (Boolean.getBoolean("effects.down")) {
            body = null;
        }
        try (InputStream request = exchange.getRequestBody()) {
            request.readAllBytes();
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] zip(String name, File[] frames) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File frame : frames) {
                zip.putNextEntry(new ZipEntry(name + "/" + frame.getName()));
                zip.write(Files.readAllBytes(frame.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static File resource(String name) {
        try {
            return new File(EffectsServer.class.getResource("/" + name).toURI());
        } catch (Exception e) {
            throw new IllegalStateException("no resources/" + name, e);
        }
    }
}
