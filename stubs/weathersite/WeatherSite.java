// Stand-in for the weather site, which can't be had here: a small HTTP server on 127.0.0.1 that
// serves the files of a folder by their request paths, and routes the JVM's https requests to
// itself, so that the app's URLs stay as written.
package weathersite;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;

public class WeatherSite {
    /** Serves folder until the returned server is stopped; a path with no file answers 404. */
    public static HttpServer start(Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // The factory can be set once per JVM, and Robolectric loads this class again for each
        // sandbox, so the installed one reads the current port from a system property.
        System.setProperty("weathersite.port", String.valueOf(server.getAddress().getPort()));
        try {
            // Unlike the real site, every https host reaches this server. Only the path and query
            // of the URL are kept.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                protected URLConnection openConnection(URL url) throws IOException {
                    int port = Integer.getInteger("weathersite.port");
                    return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // Set by an earlier start in this JVM.
        }
        return server;
    }
}
