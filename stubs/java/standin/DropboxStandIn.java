package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Dropbox's API version 1 (test code) on api.dropbox.com, api-content.dropbox.com
 * and www.dropbox.com, over the served folder: OAuth 1 with PLAINTEXT signatures (request token,
 * the approval page, access token), account info, metadata with listing, files_put, files, and
 * the create_folder, delete and move file operations.
 */
final class DropboxStandIn implements CloudStandIn.Service {
    static final Map<String, String> requestTokens = new HashMap<>();
    static final Set<String> approved = new HashSet<>();
    static final Map<String, String> accessTokens = new HashMap<>();

    static synchronized String[] grant() {
        String[] pair = { "t" + UUID.randomUUID().toString().replace("-", ""), "s" + UUID.randomUUID().toString().replace("-", "") };
        accessTokens.put(pair[0], pair[1]);
        return pair;
    }

    static synchronized void revoke() {
        accessTokens.clear();
    }

    static Map<String, String> oauth(String header) {
        Map<String, String> m = new HashMap<>();
        Matcher x = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
        while (x.find()) m.put(x.group(1), x.group(2));
        return m;
    }

    @Override
    public void handle(CloudStandIn.Req r) throws Exception {
        Map<String, String> o = oauth(r.header("Authorization"));
        String p = r.path;
        if (p.equals("/1/oauth/authorize")) {
            synchronized (DropboxStandIn.class) {
                String t = r.query.getOrDefault("oauth_token", "");
                if (!requestTokens.containsKey(t)) {
                    r.error(400, "unknown request token");
                    return;
                }
                // Any known request token is approved as soon as this page is fetched, whereas
                // Dropbox first makes the user sign in and allow the app here.
                approved.add(t);
            }
            r.send(200, "text/html", "<html><body>Approved.</body></html>".getBytes("UTF-8"));
            return;
        }
        if (p.startsWith("/1/oauth/")) {
            String consumer = o.getOrDefault("oauth_consumer_key", "");
            String sig = o.getOrDefault("oauth_signature", "");
            if (consumer.isEmpty() || !sig.contains("&")) {
                r.error(401, "Unauthorized");
                return;
            }
            String token = "t" + UUID.randomUUID().toString().replace("-", ""), secret = "s" + UUID.randomUUID().toString().replace("-", "");
            synchronized (DropboxStandIn.class) {
                if (p.equals("/1/oauth/request_token")) {
                    requestTokens.put(token, secret);
                } else if (p.equals("/1/oauth/access_token")) {
                    String rt = o.getOrDefault("oauth_token", "");
                    if (!approved.remove(rt) || !sig.endsWith("&" + requestTokens.remove(rt))) {
                        r.error(401, "Unauthorized");
                        return;
                    }
                    accessTokens.put(token, secret);
                } else {
                    r.error(404, "not found");
                    return;
                }
            }
            r.send(200, "text/plain", ("oauth_token_secret=" + secret + "&oauth_token=" + token + "&uid=1").getBytes("UTF-8"));
            return;
        }
        synchronized (DropboxStandIn.class) {
            String secret = accessTokens.get(o.getOrDefault("oauth_token", ""));
            // Only the token secret after the "&" is checked, and the consumer key and secret are
            // never matched, though Dropbox's PLAINTEXT check needs both.
            if (secret == null || !o.getOrDefault("oauth_signature", "").endsWith("&" + secret)) {
                r.error(401, "Unauthorized");
                return;
            }
        }
        if (p.equals("/1/account/info")) {
            // The quota is a fixed 2 GiB (2L << 30 = 2147483648 bytes), with nothing counted as
            // used.
            r.json(200, new JSONObject().put("uid", 1).put("display_name", "Stand-in")
                    .put("quota_info", new JSONObject().put("quota", 2L << 30).put("normal", 0).put("shared", 0)));
        } else if (p.startsWith("/1/metadata/dropbox")) {
            Path f = CloudStandIn.resolve(p.substring("/1/metadata/dropbox".length()));
            if (!Files.exists(f)) {
                r.error(404, "Path not found");
                return;
            }
            JSONObject m = meta(f);
            if (Files.isDirectory(f) && !"false".equals(r.query.get("list"))) {
                JSONArray contents = new JSONArray();
                try (Stream<Path> s = Files.list(f)) {
                    s.sorted().forEach(c -> contents.put(meta(c)));
                }
                m.put("contents", contents).put("hash", Integer.toHexString(contents.toString().hashCode()));
            }
            r.json(200, m);
        } else if (p.startsWith("/1/files_put/dropbox") && (r.method.equals("PUT") || r.method.equals("POST"))) {
            Path f = CloudStandIn.resolve(p.substring("/1/files_put/dropbox".length()));
            Files.createDirectories(f.getParent());
            // Always overwrites, ignoring the overwrite and parent_rev parameters that Dropbox
            // honours.
            Files.write(f, r.body);
            r.json(200, meta(f));
        } else if (p.startsWith("/1/files/dropbox") && r.method.equals("GET")) {
            Path f = CloudStandIn.resolve(p.substring("/1/files/dropbox".length()));
            if (!Files.isRegularFile(f)) {
                r.error(404, "File not found");
                return;
            }
            r.ex.getResponseHeaders().set("x-dropbox-metadata", meta(f).toString());
            r.send(200, "application/octet-stream", Files.readAllBytes(f));
        } else if (p.startsWith("/1/fileops/") && r.method.equals("POST")) {
            String op = p.substring("/1/fileops/".length());
            if (op.equals("create_folder")) {
                Path f = CloudStandIn.resolve(r.query.getOrDefault("path", ""));
                if (Files.exists(f)) {
                    r.error(403, "There is already a folder at the given destination");
                    return;
                }
                Files.createDirectories(f);
                r.json(200, meta(f));
            } else if (op.equals("delete")) {
                Path f = CloudStandIn.resolve(r.query.getOrDefault("path", ""));
                if (!Files.exists(f) || f.equals(CloudStandIn.root)) {
                    r.error(404, "Path not found");
                    return;
                }
                JSONObject m = meta(f).put("is_deleted", true);
                CloudStandIn.deleteTree(f);
                r.json(200, m);
            } else if (op.equals("move")) {
                Path from = CloudStandIn.resolve(r.query.getOrDefault("from_path", ""));
                Path to = CloudStandIn.resolve(r.query.getOrDefault("to_path", ""));
                if (!Files.exists(from) || Files.exists(to)) {
                    r.error(Files.exists(to) ? 403 : 404, "Cannot move");
                    return;
                }
                Files.move(from, to);
                r.json(200, meta(to));
            } else {
                r.error(404, "not found");
            }
        } else {
            r.error(404, "not found");
        }
    }

    static JSONObject meta(Path f) {
        try {
            BasicFileAttributes a = CloudStandIn.attrs(f);
            boolean dir = a.isDirectory();
            long size = dir ? 0 : a.size();
            return new JSONObject().put("path", CloudStandIn.drivePath(f)).put("is_dir", dir).put("bytes", size)
                    .put("size", size + " bytes").put("root", "dropbox").put("icon", dir ? "folder" : "page_white")
                    .put("modified", CloudStandIn.date("EEE, dd MMM yyyy HH:mm:ss Z", a.lastModifiedTime().toMillis()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
