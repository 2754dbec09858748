// Stand-in for the app's server (https://server.example/App7/Wall/), which can't be had here: a small
// JDK-only HTTPS server on 127.0.0.1:443 that serves the wallpapers of a folder and counts their
// views and downloads while it runs.
// Run: java stubs/server/WallpaperServer.java FOLDER KEYSTORE   (KEYSTORE: PKCS12, password "wallpaper")
// FOLDER holds catalogue.txt, a line per wallpaper: name|category|tags|image, where image is a file of
// the folder (type "upload") or an image URL (type "url"), beside the image files.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WallpaperServer {

    static final char[] PASSWORD = "wallpaper".toCharArray();

    static class Wallpaper {
        String id, name, category, tags, upload = "", url = "", type, resolution = "", size = "", mime;
        int views, downloads;
    }

    static File folder;
    static final List<Wallpaper> wallpapers = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        folder = new File(args[0]);
        for (String line : Files.readAllLines(new File(folder, "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            Wallpaper w = new Wallpaper();
            w.id = String.valueOf(wallpapers.size() + 1);
            w.name = fields[0].trim();
            w.category = fields[1].trim();
            w.tags = fields[2].trim();
            String image = fields[3].trim();
            w.mime = URLConnection.guessContentTypeFromName(image);
            File file = new File(folder, image);
            if (file.isFile()) {
                w.type = "upload";
                w.upload = "upload/" + image;
                BufferedImage picture = ImageIO.read(file);
                w.resolution = picture.getWidth() + " x " + picture.getHeight();
                w.size = (file.length() + 1023) / 1024 + " KB";
            } else {
                w.type = "url";
                w.url = image;
            }
            wallpapers.add(w);
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/App7/Wall/", WallpaperServer::handle);
        server.start();
        System.out.println("serving " + wallpapers.size() + " wallpapers of " + folder + " on https://127.0.0.1:443/App7/Wall/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        // the app writes the base URL with a double slash: both forms are accepted
        String path = exchange.getRequestURI().getPath().substring("/App7/Wall/".length()).replaceFirst("^/+", "");
        String query = exchange.getRequestURI().getQuery();
        try {
            if (path.equals("api/api.php")) {
                send(exchange, 200, "application/json", api(query == null ? "" : query).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("upload/thumbs/")) {
                File file = image(path.substring("upload/thumbs/".length()));
                send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()), thumbnail(file));
            } else if (path.startsWith("upload/")) {
                File file = image(path.substring("upload/".length()));
                send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            send(exchange, 404, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    static File image(String name) throws IOException {
        for (Wallpaper w : wallpapers) {
            if (w.upload.equals("upload/" + name)) {
                return new File(folder, name);
            }
        }
        throw new IOException("no image " + name);
    }

    static synchronized String api(String query) {
        String action = parameter(query, "action");
        if ("get_wallpapers".equals(action)) {
            return result(wallpapers);
        }
        String id = parameter(query, "id");
        List<Wallpaper> counted = new ArrayList<>();
        for (Wallpaper w : wallpapers) {
            if (w.id.equals(id) && "view_count".equals(action)) {
                w.views++;
                counted.add(w);
            } else if (w.id.equals(id) && "download_count".equals(action)) {
                w.downloads++;
                counted.add(w);
            }
        }
        return result(counted);
    }

    static String parameter(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    static String result(List<Wallpaper> list) {
        StringBuilder json = new StringBuilder("{\"result\":[");
        for (Wallpaper w : list) {
            if (json.charAt(json.length() - 1) == '}') {
                json.append(',');
            }
            json.append('{').append(pair("image_id", w.id)).append(',').append(pair("image_name", w.name))
                    .append(',').append(pair("image_upload", w.upload)).append(',').append(pair("image_url", w.url))
                    .append(',').append(pair("type", w.type)).append(',').append(pair("resolution", w.resolution))
                    .append(',').append(pair("size", w.size)).append(',').append(pair("mime", w.mime))
                    .append(",\"views\":").append(w.views).append(",\"downloads\":").append(w.downloads)
                    .append(',').append(pair("category_name", w.category)).append(',').append(pair("tags", w.tags))
                    .append('}');
        }
        return json.append("]}").toString();
    }

    static String pair(String key, String value) {
        return "\"" + key + "\":\"" + (value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    // a copy at a quarter of the size, in the image's own format
    static byte[] thumbnail(File file) throws IOException {
        BufferedImage picture = ImageIO.read(file);
        int width = Math.max(1, picture.getWidth() / 4);
        int height = Math.max(1, picture.getHeight() / 4);
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        thumb.createGraphics().drawImage(picture, 0, 0, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, file.getName().toLowerCase().endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
