package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the zip code service the customer screen asks for a zip's city and state
 * (GET http://ziptasticapi.com/&lt;zip&gt;, answered with JSON holding "city" and "state"), tests
 * only. It is a plain HTTP server on a free local port that the test makes the JDK's proxy
 * (http.proxyHost / http.proxyPort), so the app's request reaches it unchanged. It knows the zips
 * the test adds; an unknown zip gets 404 with an "error" in the JSON.
 */
public class ZipServer {

    private static final Map<String, String[]> PLACES = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** Starts the server and returns its port. */
    public static synchronized int start() throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ZipServer::answer);
        server.start();
        return server.getAddress().getPort();
    }

    public static void add(String zip, String city, String state) {
        PLACES.put(zip, new String[]{city, state});
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        PLACES.clear();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String[] place = PLACES.get(exchange.getRequestURI().getPath().substring(1));
        String json = place == null ? "{\"error\": \"Zip Code not found!\"}"
                : "{\"country\": \"US\", \"state\": \"" + place[1] + "\", \"city\": \"" + place[0] + "\"}";
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(place == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
