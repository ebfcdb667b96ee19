package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONObject;

/**
 * Stand-in for the cloud drives' web services (test code): one HTTPS server on 127.0.0.1:443
 * with the shared test key (test-peers.p12), reached through the test hosts file, that hands each
 * request to the stand-in of the host it names (Dropbox, Box, SkyDrive Pro, Google Drive,
 * SkyDrive and their sign-in hosts). Every drive serves the same local folder. Also holds what
 * the stand-ins share: the tokens the sign-in stand-in grants, and ids for files and folders.
 */
public final class CloudStandIn {
    /** One request as a stand-in sees it. */
    public static final class Req {
        public final HttpExchange ex;
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().trim();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) query.putAll(form(q));
            body = readAll(ex.getRequestBody());
        }

        public String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        public String bearer() {
            String a = header("Authorization");
            return a.startsWith("Bearer ") ? a.substring(7).trim() : "";
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JSONObject json() {
            try {
                return new JSONObject(text());
            } catch (org.json.JSONException e) {
                return new JSONObject();
            }
        }

        public void send(int status, String type, byte[] data) throws IOException {
            if (type != null) ex.getResponseHeaders().set("Content-Type", type);
            if (status == 204 || data == null) {
                ex.sendResponseHeaders(status, -1);
            } else {
                ex.sendResponseHeaders(status, data.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
            }
            ex.close();
        }

        public void json(int status, Object json) throws Exception {
            send(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public void redirect(String location) throws IOException {
            ex.getResponseHeaders().set("Location", location);
            send(302, "text/plain", new byte[0]);
        }

        public void error(int status, String message) throws Exception {
            json(status, new JSONObject().put("error", message));
        }
    }

    public interface Service {
        void handle(Req r) throws Exception;
    }

    static HttpsServer server;
    static final Map<String, Service> hosts = new HashMap<>();
    public static Path root;

    /** Access and refresh tokens granted by the sign-in stand-in; revoke() withdraws them all. */
    static final Set<String> accessTokens = new HashSet<>();
    static final Set<String> refreshTokens = new HashSet<>();

    private CloudStandIn() {
    }

    /** Serves the folder given on 127.0.0.1:443 until stop(). */
    public static synchronized void start(Path folder) throws Exception {
        root = folder;
        if (server != null) return;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        SignInStandIn signIn = new SignInStandIn();
        DropboxStandIn dropbox = new DropboxStandIn();
        hosts.put("api.dropbox.com", dropbox);
        hosts.put("api-content.dropbox.com", dropbox);
        hosts.put("www.dropbox.com", dropbox);
        BoxStandIn box = new BoxStandIn();
        hosts.put("api.box.com", box);
        hosts.put("upload.box.com", box);
        hosts.put("www.box.com", signIn);
        hosts.put(SkyDriveProStandIn.HOST, new SkyDriveProStandIn());
        hosts.put("login.windows.net", signIn);
        hosts.put("www.googleapis.com", new GoogleDriveStandIn());
        hosts.put("accounts.google.com", signIn);
        hosts.put("apis.live.net", new OneDriveStandIn());
        hosts.put("login.live.com", signIn);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            try {
                String host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
                Service s = hosts.get(host);
                Req r = new Req(ex);
                if (s == null) r.error(404, "no such host");
                else s.handle(r);
            } catch (Throwable t) {
                t.printStackTrace();
                try {
                    ex.sendResponseHeaders(500, -1);
                } catch (IOException ignored) {
                }
                ex.close();
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        hosts.clear();
        revoke();
    }

    /** Grants a new access and refresh token pair. */
    public static String[] grant() {
        String[] pair = { "at-" + UUID.randomUUID(), "rt-" + UUID.randomUUID() };
        synchronized (accessTokens) {
            accessTokens.add(pair[0]);
            refreshTokens.add(pair[1]);
        }
        return pair;
    }

    /** Grants a Dropbox access token and its secret, as its OAuth 1 sign-in does. */
    public static String[] grantDropbox() {
        return DropboxStandIn.grant();
    }

    /** A new access token for a refresh token still valid; null otherwise. */
    public static String refresh(String refreshToken) {
        synchronized (accessTokens) {
            if (!refreshTokens.contains(refreshToken)) return null;
            String at = "at-" + UUID.randomUUID();
            accessTokens.add(at);
            return at;
        }
    }

    public static boolean valid(String accessToken) {
        synchronized (accessTokens) {
            return accessTokens.contains(accessToken);
        }
    }

    /** Withdraws one access token (as when it expires). */
    public static void expire(String accessToken) {
        synchronized (accessTokens) {
            accessTokens.remove(accessToken);
        }
    }

    /** Withdraws every token granted so far, access and refresh alike (the user revoked the app). */
    public static void revoke() {
        synchronized (accessTokens) {
            accessTokens.clear();
            refreshTokens.clear();
        }
        DropboxStandIn.revoke();
    }

    // ----- helpers for the stand-ins -----

    public static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            m.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A path under the served folder, from a drive path such as "/a/b". */
    public static Path resolve(String drivePath) {
        Path p = root;
        for (String part : drivePath.split("/")) {
            if (part.isEmpty() || part.equals(".") || part.equals("..")) continue;
            p = p.resolve(part);
        }
        return p;
    }

    /** The drive path ("/a/b") of a path under the served folder. */
    public static String drivePath(Path p) {
        String rel = root.relativize(p).toString().replace('\\', '/');
        return "/" + rel;
    }

    public static BasicFileAttributes attrs(Path p) throws IOException {
        return Files.readAttributes(p, BasicFileAttributes.class);
    }

    public static String date(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Deletes a file or a whole folder. */
    public static void deleteTree(Path p) throws IOException {
        if (Files.isDirectory(p)) {
            try (java.util.stream.Stream<Path> s = Files.list(p)) {
                for (Path c : (Iterable<Path>) s::iterator) deleteTree(c);
            }
        }
        Files.delete(p);
    }

    /**
     * Ids for the files and folders of the served folder, one namespace per drive: an id is made
     * the first time a path is seen and follows the item when it is moved or renamed.
     */
    public static final class Ids {
        final String rootId;
        final String prefix;
        final Map<String, String> pathById = new HashMap<>();
        final Map<String, String> idByPath = new HashMap<>();
        int next = 1;

        public Ids(String rootId, String prefix) {
            this.rootId = rootId;
            this.prefix = prefix;
        }

        public synchronized String id(Path p) {
            String key = drivePath(p);
            if (key.equals("/")) return rootId;
            String id = idByPath.get(key);
            if (id == null) {
                id = prefix + (Files.isDirectory(p) ? "folder." : "file.") + next++;
                idByPath.put(key, id);
                pathById.put(id, key);
            }
            return id;
        }

        /** The path of an id, or null when the id is unknown or its item is gone. */
        public synchronized Path path(String id) {
            if (id.equals(rootId)) return root;
            String key = pathById.get(id);
            if (key == null) return null;
            Path p = resolve(key);
            return Files.exists(p) ? p : null;
        }

        /** Moves the ids of an item (and of everything under it) to its new path. */
        public synchronized void moved(Path from, Path to) {
            String f = drivePath(from), t = drivePath(to);
            for (String id : new HashSet<>(pathById.keySet())) {
                String k = pathById.get(id);
                if (k.equals(f) || k.startsWith(f + "/")) {
                    String nk = t + k.substring(f.length());
                    idByPath.remove(k);
                    idByPath.put(nk, id);
                    pathById.put(id, nk);
                }
            }
        }
    }
}
