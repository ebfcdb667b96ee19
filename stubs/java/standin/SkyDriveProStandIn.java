package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Locale;
import java.util.stream.Stream;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SkyDrive Pro (OneDrive for Business) Files API v1.0 (test code) under
 * /_api/v1.0/me/ on the host the user types (HOST), over the served folder, with Bearer tokens
 * from the sign-in stand-in: drive, Files/{id}, children, content download, upload into a
 * folder (children/{name}/content), create folder (children/{name}), delete, and PATCH of the
 * name or of the parentReference (rename, move).
 */
final class SkyDriveProStandIn implements CloudStandIn.Service {
    static final String HOST = "example-my.sharepoint.com";
    final CloudStandIn.Ids ids = new CloudStandIn.Ids("root", "sp");

    @Override
    public void handle(CloudStandIn.Req r) throws Exception {
        if (!CloudStandIn.valid(r.bearer())) {
            r.json(401, new JSONObject().put("error", new JSONObject().put("code", "InvalidAuthenticationToken")));
            return;
        }
        String prefix = "/_api/v1.0/me/";
        if (!r.path.startsWith(prefix)) {
            r.error(404, "itemNotFound");
            return;
        }
        String[] s = r.path.substring(prefix.length()).split("/");
        if (s[0].equals("drive")) {
            // The owner's name and the quota are fixed values here, with used always 0, where the
            // service reports the signed-in user's own name and usage.
            r.json(200, new JSONObject().put("id", "drive-1").put("owner", new JSONObject().put("user", new JSONObject().put("displayName", "Stand-in")))
                    .put("quota", new JSONObject().put("total", 1L << 40).put("used", 0)));
            return;
        }
        if (!s[0].toLowerCase(Locale.US).equals("files") || s.length < 2) {
            r.error(404, "itemNotFound");
            return;
        }
        Path f = ids.path(s[1]);
        if (f == null) {
            r.error(404, "itemNotFound");
            return;
        }
        if (s.length == 2) {
            switch (r.method) {
            case "GET":
                r.json(200, item(f));
                return;
            case "DELETE":
                CloudStandIn.deleteTree(f);
                r.send(204, null, null);
                return;
            case "PATCH": {
                JSONObject j = r.json();
                Path to = f;
                if (j.has("name")) to = f.resolveSibling(j.getString("name"));
                if (j.optJSONObject("parentReference") != null) {
                    Path parent = ids.path(j.getJSONObject("parentReference").optString("id"));
                    if (parent == null) {
                        r.error(404, "itemNotFound");
                        return;
                    }
                    to = parent.resolve(to.getFileName().toString());
                }
                if (!to.equals(f)) {
                    if (Files.exists(to)) {
                        r.error(409, "nameAlreadyExists");
                        return;
                    }
                    Files.move(f, to);
                    ids.moved(f, to);
                }
                r.json(200, item(to));
                return;
            }
            default:
                r.error(405, "methodNotAllowed");
                return;
            }
        }
        if (s[2].equals("content") && r.method.equals("GET")) {
            r.send(200, "application/octet-stream", Files.readAllBytes(f));
        } else if (s[2].equals("children") && s.length == 3 && r.method.equals("GET")) {
            JSONArray value = new JSONArray();
            // OData query options such as $top, $skip, $select and $orderby are not read, so every
            // child comes back in one response sorted by path, where the service applies them.
            try (Stream<Path> st = Files.list(f)) {
                for (Path c : (Iterable<Path>) st.sorted()::iterator) value.put(item(c));
            }
            r.json(200, new JSONObject().put("value", value));
        } else if (s[2].equals("children") && s.length >= 4 && r.method.equals("PUT")) {
            Path c = f.resolve(s[3]);
            if (s.length == 5 && s[4].equals("content")) {
                if (Files.isDirectory(c)) {
                    r.error(409, "nameAlreadyExists");
                    return;
                }
                Files.write(c, r.body);
            } else {
                if (Files.exists(c)) {
                    r.error(409, "nameAlreadyExists");
                    return;
                }
                Files.createDirectory(c);
            }
            r.json(201, item(c));
        } else {
            r.error(404, "itemNotFound");
        }
    }

    JSONObject item(Path f) throws Exception {
        BasicFileAttributes a = CloudStandIn.attrs(f);
        String fmt = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        boolean root = f.equals(CloudStandIn.root);
        JSONObject o = new JSONObject().put("id", ids.id(f)).put("name", root ? "root" : f.getFileName().toString())
                .put("type", a.isDirectory() ? "Folder" : "File").put("size", a.isDirectory() ? 0 : a.size())
                .put("dateTimeCreated", CloudStandIn.date(fmt, a.creationTime().toMillis()))
                .put("dateTimeLastModified", CloudStandIn.date(fmt, a.lastModifiedTime().toMillis()));
        if (!root) o.put("parentReference", new JSONObject().put("id", ids.id(f.getParent())));
        return o;
    }
}
