/*
 * Runs one HttpServer on a loopback port chosen by the system, shared by every test in the JVM
 * that calls start. Each request's path, raw query and UTF-8 body are appended to received, and
 * the reply is the JSON stored in answers for that exact path. Tests put an answer before a call
 * and then use last to see what the app sent. Neither answers nor received is ever cleared here,
 * so entries from earlier tests remain.
 */
package com.evveza.adreader.net;

import com.evveza.adreader.util.HostOverride;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A local HTTP server for the network tests: answers each path with the JSON set for it
 * ({"code":0} otherwise) and records what it received. start() also points the app's HTTP
 * clients at it through HostOverride.
 */
final class LocalApiServer {
    static final class Received {
        final String path;
        final String query;
        final String body;

        Received(String path, String query, String body) {
            this.path = path;
            // A request without a query string gets "", so tests can call contains on query
            // without a null check.
            this.query = query == null ? "" : query;
            this.body = body;
        }
    }

    private static HttpServer server;
    /**
     * Keyed by path alone, the query is ignored; an answer stays for later tests until it is
     * overwritten.
     */
    static final Map<String, String> answers = new ConcurrentHashMap<>();
    static final List<Received> received = new CopyOnWriteArrayList<>();

    /**
     * Synchronized so concurrent callers create the server only once; later calls only set
     * HostOverride back to this server, which lets a test undo a base it changed.
     */
    static synchronized String start() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port, read back from getAddress below.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                byte[] body = readAll(exchange.getRequestBody());
                // The request is recorded before any answer is written, so once the app has the
                // reply the record already exists.
                received.add(new Received(path, exchange.getRequestURI().getRawQuery(),
                        new String(body, StandardCharsets.UTF_8)));
                byte[] answer = answers.getOrDefault(path, "{\"code\":0,\"msg\":\"ok\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                // The length sent is that of the UTF-8 bytes, not of the string's characters.
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            });
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        HostOverride.setBase(base);
        return base;
    }

    /**
     * Scans from the newest entry, so repeated requests to a path yield the latest; null if the
     * path was never hit.
     */
    static Received last(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.equals(path)) {
                return received.get(i);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
