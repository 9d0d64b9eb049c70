/*
 * Replacement for the config server behind HdHttps, which can't be reached here: an HTTPS server
 * on localhost that answers GET /sdk/config.api?id=GAME (with the ApiVer and OsType headers) with
 * the game's file games/GAME.json, and an unknown game with code 0 and a msg. Its certificate is
 * the self-signed localhost one that the build makes (target/tls/server.p12).
 *
 * Alone: java -cp target/classes configserver.ConfigServer [port], from the project root.
 */
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ConfigServer {
    public static final String PATH = "/sdk/config.api";

    private final HttpsServer server;
    private final Path games;

    /**
     * Starts the server on localhost at the port (0 for any free one), with the keystore and games
     * folder that the system properties configserver.keystore, configserver.password and
     * configserver.games name (defaults: the build's target/tls/server.p12 and stubs/configserver/games).
     */
    public static ConfigServer start(int port) throws Exception {
        char[] password = System.getProperty("configserver.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("configserver.keystore", "target/tls/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return new ConfigServer(port, tls, Paths.get(System.getProperty("configserver.games", "stubs/configserver/games")));
    }

    private ConfigServer(int port, SSLContext tls, Path games) throws IOException {
        this.games = games;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** What HdHttps.base is to be set to. */
    public String base() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String gameId = query(exchange.getRequestURI().getRawQuery(), "id");
        if (!"GET".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
        } else if (exchange.getRequestHeaders().getFirst("ApiVer") == null
                || exchange.getRequestHeaders().getFirst("OsType") == null) {
            send(exchange, 400, "{\"code\":400,\"msg\":\"ApiVer and OsType headers required\"}");
        } else if (gameId == null || !gameId.matches("[A-Za-z0-9_-]+")
                || !Files.isRegularFile(games.resolve(gameId + ".json"))) {
            send(exchange, 200, "{\"code\":0,\"msg\":\"unknown game\"}");
        } else {
            send(exchange, 200, new String(Files.readAllBytes(games.resolve(gameId + ".json")), StandardCharsets.UTF_8));
        }
    }

    private static String query(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        ConfigServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("config server at " + server.base() + PATH + "?id=GAME");
    }
}
