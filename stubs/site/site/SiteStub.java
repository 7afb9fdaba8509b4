// SiteStub: a stand-in for the company's site. It serves the site's REST answers
// from site.txt, for the start command (java stubs/site/site/SiteStub.java PORT) and the tests.

package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SiteStub {
    private static final String VIDEO_API = "/etc/api/video/videohash/";

    private final Map<String, List<String>> sections;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    private SiteStub(Map<String, List<String>> sections, HttpServer server) {
        this.sections = sections;
        this.server = server;
    }

    public static void main(String[] args) {
        SiteStub stub = start(Integer.parseInt(args[0]), Paths.get("stubs/site/site.txt"));
        System.out.println(stub.address());
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port), serving dataFile. */
    public static SiteStub start(int port, Path dataFile) {
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            SiteStub stub = new SiteStub(load(dataFile), server);
            server.createContext("/", stub::handle);
            server.setExecutor(stub.executor);
            server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /** Reads the "== KEY" sections; each non-empty, non-comment line below a key is one JSON item. */
    private static Map<String, List<String>> load(Path dataFile) throws IOException {
        Map<String, List<String>> sections = new LinkedHashMap<>();
        List<String> items = null;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.startsWith("==")) {
                items = new ArrayList<>();
                sections.put(line.substring(2).trim(), items);
            } else if (items != null && !line.trim().isEmpty() && !line.startsWith("#")) {
                items.add(line.trim());
            }
        }
        return sections;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Read the raw target: the URI parser would take "//etc/..." for a host name.
        String target = exchange.getRequestURI().toString();
        int mark = target.indexOf('?');
        String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/+", "/");
        Map<String, String> query = parseQuery(mark < 0 ? "" : target.substring(mark + 1));
        String body = "GET".equals(exchange.getRequestMethod()) ? answer(path, query) : null;

        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] bytes = body.replace("{site}", address()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** The JSON answer for a request, or null when its key is unknown. */
    private String answer(String path, Map<String, String> query) {
        if (path.startsWith(VIDEO_API)) {
            String hash = path.substring(path.lastIndexOf('/') + 1);
            return "{\"video\":{\"frame\":\"{site}video/video/embed/videohash/" + hash + "/vt/frame\" }}";
        }
        // Only slug and per_page shape the answer in this stub, and any other parameter, such as
        // page or a filter, is ignored. The WordPress REST API applies those parameters.
        String key = query.containsKey("slug") ? path + "?slug=" + query.get("slug") : path;
        List<String> items = sections.get(key);
        // A slug with no section gives 404 here, whereas the WordPress REST API answers a slug
        // that matches nothing with an empty array.
        if (items == null) {
            return null;
        }
        int perPage = 10; // WordPress's default page size
        try {
            // A per_page outside 1 to 100 is clamped here, and a non-number falls back to 10,
            // while the WordPress REST API rejects both with an error.
            perPage = Math.max(1, Math.min(100, Integer.parseInt(query.getOrDefault("per_page", "10"))));
        } catch (NumberFormatException e) {
            // keep the default
        }
        return "[" + String.join(",", items.subList(0, Math.min(perPage, items.size()))) + "]";
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
