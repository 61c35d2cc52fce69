// Stands in for the app's ads-config and catalogue servers: the stub strings ads_config_url,
// categories_url and songs_url point at localhost:18231, and this serves stubs/catalogue there.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

public class ContentServer {
    public static final int PORT = 18231;
    static final String CATEGORIES = "EarSwift_RapMaker_Music_Categories";
    static final File ROOT = new File("stubs/catalogue");
    private static HttpServer server;

    /** Starts the server once per JVM; its threads are daemons. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", ContentServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/getmagicalvideostatus.php")) {
            send(ex, 200, "application/json", posts(ex).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.endsWith(".cut.txt")) {
            // the connection drops after the headers, before the body it announced
            ex.sendResponseHeaders(200, 100);
            throw new IOException("connection dropped");
        }
        File file = new File(ROOT, path);
        if (!file.isFile() || !file.getCanonicalPath().startsWith(ROOT.getCanonicalPath() + File.separator)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp3") ? "audio/mpeg" : "text/plain";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** One post per category image, or per mp3 of the category named by the form's "package". */
    static String posts(HttpExchange ex) throws IOException {
        String pkg = "";
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.startsWith("package=")) {
                pkg = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
            }
        }
        boolean categories = pkg.equals(CATEGORIES);
        String dir = categories ? "categories" : "songs/" + pkg;
        String[] names = pkg.contains("/") || pkg.contains("..") ? null : new File(ROOT, dir).list();
        String host = ex.getRequestHeaders().getFirst("Host");
        StringBuilder json = new StringBuilder("{\"data\":{\"posts\":[");
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (name.endsWith(categories ? ".png" : ".mp3")) {
                    json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                            .append("{\"file_name\":\"http://").append(host != null ? host : "localhost:" + PORT)
                            .append('/').append(dir).append('/').append(name).append("\"}");
                }
            }
        }
        return json.append("]}}").toString();
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
