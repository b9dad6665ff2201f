// Replaces the analytics server that TyrantDbTracker posts to, which can't be had here: a plain
// collector on the JDK's HTTP server. Run: java stubs/server/collector/Collector.java PORT
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each record posted to /identify or /event as "page json", URL-decoded, and prints it on
 * one line; any other path gets 404.
 */
public class Collector {
    private final HttpServer server;
    private final List<String> records = new ArrayList<String>();

    public Collector(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    public int port() {
        return this.server.getAddress().getPort();
    }

    /** The records kept so far, in the order they came. */
    public synchronized List<String> records() {
        return new ArrayList<String>(this.records);
    }

    public void stop() {
        this.server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())
                && (page.equals("/identify") || page.equals("/event"))) {
            InputStream body = exchange.getRequestBody();
            String json = URLDecoder.decode(new String(body.readAllBytes(), StandardCharsets.UTF_8),
                    StandardCharsets.UTF_8);
            String record = page.substring(1) + " " + json;
            synchronized (this) {
                this.records.add(record);
            }
            System.out.println(record);
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        Collector collector = new Collector(Integer.parseInt(args[0]));
        System.out.println("collecting on http://127.0.0.1:" + collector.port() + "/");
    }
}
