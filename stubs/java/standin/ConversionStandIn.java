package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad service's conversion report (test code), on a free loopback port of a plain
 * HTTP server, reached as a.jumptap.com through the test hosts file. A POST to
 * {@code /a/conversion?hid=…&app=…&event=…&amount=…&currency=…&units=…} is recorded as one line
 * (its query) in {@code conversions.txt} of its folder and answered 200; a report lacking hid, app
 * or event is refused with 400.
 */
public final class ConversionStandIn implements AutoCloseable {
    public final File log;
    public final int port;
    private final HttpServer server;

    public ConversionStandIn(File folder) throws IOException {
        folder.mkdirs();
        log = new File(folder, "conversions.txt");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/a/conversion", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    /** The reports received so far, one query string each. */
    public List<String> reports() throws IOException {
        return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
    }

    private void handle(HttpExchange x) throws IOException {
        String q = x.getRequestURI().getRawQuery();
        Map<String, String> args = new HashMap<>();
        if (q != null) {
            for (String kv : q.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) args.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        int status = 200;
        String text = "OK";
        if (!"POST".equals(x.getRequestMethod())) {
            status = 405;
            text = "POST only";
        } else if (args.getOrDefault("hid", "").isEmpty() || args.getOrDefault("app", "").isEmpty()
                || args.getOrDefault("event", "").isEmpty()) {
            status = 400;
            text = "hid, app and event are required";
        } else {
            synchronized (this) {
                Files.write(log.toPath(), (q + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        }
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(status, b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
