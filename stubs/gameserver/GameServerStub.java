/*
 * Runs a loopback HTTP server for tests whose pub/mygamesauth.php returns a player's JSON only to
 * a POST whose query carries an access_token registered through addPlayer, and an error object
 * otherwise, each with status 200.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game server's pub/mygamesauth.php, for tests: on 127.0.0.1 and a free port,
 * it answers a POST whose access_token it holds a player for with {"user":{"id":…,"nick":…}},
 * any other with {"error":"…"}.
 */
public final class GameServerStub implements AutoCloseable {
    private final Map<String, String> usersByToken = new ConcurrentHashMap<>();
    private final HttpServer server;

    public GameServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pub/mygamesauth.php", this::handle);
        server.start();
    }

    /**
     * The address to start the library with.
     */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void addPlayer(String accessToken, String id, String nick) {
        usersByToken.put(accessToken, String.format("{\"user\":{\"id\":\"%s\",\"nick\":\"%s\"}}", id, nick));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String token = null;
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            if (pair.startsWith("access_token=")) {
                token = URLDecoder.decode(pair.substring("access_token=".length()), "UTF-8");
            }
        }
        final String user = "POST".equals(exchange.getRequestMethod()) ? usersByToken.get(String.valueOf(token)) : null;
        final byte[] body = (user != null ? user : "{\"error\":\"Invalid access token\"}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
