/*
 * Records each request's raw query in lastQuery, which tests poll, and answers every path with the
 * current config, encoded afresh for each request.
 */
package net.lannetec.solitaire.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * Stand-in for the ad config server: serves a JSON config on localhost in the transfer encoding
 * that AdManager.downloadConfig undoes (Base64, reversed, Base64 again).
 * Run: java -cp target/classes net.lannetec.solitaire.ads.AdConfigServer [config.json] [port]
 */
public class AdConfigServer {
    private final HttpServer server;
    //The JSON served; may be replaced while running
    public volatile String config;
    public volatile String lastQuery;

    public AdConfigServer(int port, String config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        lastQuery = exchange.getRequestURI().getRawQuery();
        System.out.println("Config request: " + lastQuery);
        String once = Base64.getEncoder().encodeToString(config.getBytes(StandardCharsets.UTF_8));
        byte[] body = Base64.getEncoder().encode(new StringBuilder(once).reverse().toString()
                .getBytes(StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String file = args.length > 0 ? args[0] : "stubs/adconfig.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        new AdConfigServer(port, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        System.out.println("Serving " + file + " on localhost:" + port);
    }
}
