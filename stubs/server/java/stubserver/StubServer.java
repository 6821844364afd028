/*
 * Stand-in for the novel-reader app's server (the real one cannot be had).
 *
 * One plain JDK HttpServer answers every path of every host the app calls: the app's HTTP client
 * rewrites each request's scheme and host to this server's base URL and keeps path and query, so
 * the hosts are told apart by path alone (see Api for the route table). The answers are worked
 * out from a small catalogue, settings and H5 pages in a data folder (stubs/server/data) and from
 * per-user state kept in memory while the server runs: nothing is a canned answer per URL.
 *
 * Start:   java -cp <classes>:gson-2.10.1.jar stubserver.StubServer [dataDir] [port]
 *          (or -Dstubserver.data=... -Dstubserver.port=...; defaults stubs/server/data and a free
 *          port; -Devveza.sign.key=<the app's key> opens the signed requests' "_p"). It prints
 *          one line "BASE=http://127.0.0.1:<port>" and keeps running.
 *          A data location "classpath:<prefix>" reads the data from the class path instead.
 * In-process: StubServer s = StubServer.start(Path.of("stubs/server/data")); s.baseUrl(); s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer implements AutoCloseable {

    /** Used when no data location is given and stubs/server/data is not a folder here. */
    public static final String CLASSPATH_PREFIX = "stubserver/data";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final boolean log = Boolean.getBoolean("stubserver.log");

    private StubServer(Catalogue.Source data, int port) throws IOException {
        this.api = new Api(new Catalogue(data));
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on a free local port with the data in the given folder. */
    public static StubServer start(Path dataDir) throws IOException {
        return start(dataDir, 0);
    }

    public static StubServer start(Path dataDir, int port) throws IOException {
        if (!Files.isRegularFile(dataDir.resolve("catalogue.json"))) {
            throw new IOException("no catalogue.json in " + dataDir.toAbsolutePath());
        }
        return new StubServer(Catalogue.Source.folder(dataDir), port);
    }

    /** Starts with the data read from the class path under the given prefix, e.g. "stubserver/data". */
    public static StubServer startFromClasspath(String prefix, int port) throws IOException {
        return new StubServer(Catalogue.Source.classpath(prefix), port);
    }

    /** "classpath:<prefix>" or a folder; a missing default folder falls back to the class path. */
    public static StubServer startAt(String location, int port) throws IOException {
        if (location.startsWith("classpath:")) return startFromClasspath(location.substring(10), port);
        Path dir = Path.of(location);
        if (!Files.isDirectory(dir) && StubServer.class.getClassLoader().getResource(CLASSPATH_PREFIX + "/catalogue.json") != null) {
            return startFromClasspath(CLASSPATH_PREFIX, port);
        }
        return start(dir, port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The parameters of the reports and telemetry posts received on the path, oldest first. */
    public List<Map<String, String>> reports(String path) {
        return api.reports(path);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    @Override
    public void close() {
        stop();
    }

    private void handle(HttpExchange ex) throws IOException {
        Api.Reply reply;
        try {
            reply = api.dispatch(Req.of(ex));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Api.Reply.status(500, "server error: " + e);
        }
        if (log || reply.status() == 404) {
            System.err.println("stubserver " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + reply.status());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        boolean noBody = ex.getRequestMethod().equalsIgnoreCase("HEAD") || reply.body().length == 0;
        ex.sendResponseHeaders(reply.status(), noBody ? -1 : reply.body().length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body());
            }
        }
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        String data = args.length > 0 ? args[0] : System.getProperty("stubserver.data", "stubs/server/data");
        int port = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("stubserver.port", "0"));
        StubServer server = startAt(data, port);
        System.out.println("BASE=" + server.baseUrl());
        System.out.flush();
        // the HTTP server's own thread keeps the JVM running
    }
}
