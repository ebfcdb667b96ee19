/*
 * Answers Drive v2 calls from the served folder, with each path mapped to an id. The about answer
 * always reports quotaBytesUsed as "0", where Drive reports the account's real usage.
 */
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Google Drive API version 2 (test code) on www.googleapis.com, over the served
 * folder, with Bearer tokens from the sign-in stand-in: about, files.list ("'id' in parents"),
 * files.get (alt=media for the content), files.insert (metadata: a folder or an empty file),
 * media upload of a file's content, files.patch (title, addParents/removeParents) and
 * files.delete. A local file named *.gdoc, *.gsheet, *.gslides, *.gdraw or *.gform stands for a
 * Google-native document: it is listed without its extension and without a size, with its
 * alternateLink, and cannot be downloaded.
 */
final class GoogleDriveStandIn implements CloudStandIn.Service {
    static final String FOLDER = "application/vnd.google-apps.folder";
    static final String[][] NATIVE = { { "gdoc", "document" }, { "gsheet", "spreadsheet" }, { "gslides", "presentation" },
            { "gdraw", "drawing" }, { "gform", "form" } };
    final CloudStandIn.Ids ids = new CloudStandIn.Ids("root", "g");

    @Override
    public void handle(CloudStandIn.Req r) throws Exception {
        if (!CloudStandIn.valid(r.bearer())) {
            r.json(401, new JSONObject().put("error", new JSONObject().put("code", 401).put("message", "Invalid Credentials")));
            return;
        }
        String p = r.path;
        if (p.equals("/drive/v2/about")) {
            r.json(200, new JSONObject().put("kind", "drive#about").put("name", "Stand-in").put("rootFolderId", "root")
                    .put("quotaBytesTotal", String.valueOf(15L << 30)).put("quotaBytesUsed", "0"));
            return;
        }
        if (p.equals("/drive/v2/files")) {
            if (r.method.equals("GET")) {
                // Only the "'id' in parents" clause of q is read and the rest of the query is
                // ignored. All children come back in one page with no nextPageToken, and a request
                // without that clause gets 404. Drive applies the whole query, pages its results,
                // and lists every file when q is absent.
                Matcher m = Pattern.compile("'([^']*)' in parents").matcher(r.query.getOrDefault("q", ""));
                Path folder = m.find() ? ids.path(m.group(1)) : null;
                if (folder == null || !Files.isDirectory(folder)) {
                    r.error(404, "File not found");
                    return;
                }
                JSONArray items = new JSONArray();
                try (Stream<Path> s = Files.list(folder)) {
                    for (Path c : (Iterable<Path>) s.sorted()::iterator) items.put(resource(c));
                }
                r.json(200, new JSONObject().put("kind", "drive#fileList").put("items", items));
            } else if (r.method.equals("POST")) {
                JSONObject j = r.json();
                JSONArray parents = j.optJSONArray("parents");
                Path parent = ids.path(parents != null && parents.length() > 0 ? parents.getJSONObject(0).optString("id") : "root");
                String title = j.optString("title");
                if (parent == null || title.isEmpty()) {
                    r.error(404, "File not found");
                    return;
                }
                Path f = parent.resolve(title);
                // A second item with the same title in one folder is refused here with 409, while
                // Drive allows duplicate titles in a folder.
                if (Files.exists(f)) {
                    r.error(409, "A file of that name exists");
                    return;
                }
                if (FOLDER.equals(j.optString("mimeType"))) Files.createDirectory(f);
                else Files.write(f, new byte[0]);
                r.json(200, resource(f));
            } else {
                r.error(405, "Method not allowed");
            }
            return;
        }
        boolean upload = p.startsWith("/upload/drive/v2/files/");
        if (!upload && !p.startsWith("/drive/v2/files/")) {
            r.error(404, "Not Found");
            return;
        }
        Path f = ids.path(p.substring(p.lastIndexOf('/') + 1));
        if (f == null) {
            r.error(404, "File not found");
            return;
        }
        if (upload) {
            if (Files.isDirectory(f) || nativeType(f) != null) {
                r.error(400, "Cannot upload content to this item");
                return;
            }
            Files.write(f, r.body);
            r.json(200, resource(f));
            return;
        }
        switch (r.method) {
        case "GET":
            if ("media".equals(r.query.get("alt"))) {
                if (Files.isDirectory(f) || nativeType(f) != null) {
                    r.error(403, "fileNotDownloadable");
                    return;
                }
                r.send(200, "application/octet-stream", Files.readAllBytes(f));
            } else {
                r.json(200, resource(f));
            }
            break;
        case "PATCH":
        case "PUT": {
            JSONObject j = r.json();
            Path to = f;
            if (j.has("title")) {
                String ext = nativeType(f) != null ? "." + ext(f) : "";
                to = f.resolveSibling(j.getString("title") + ext);
            }
            String add = r.query.get("addParents");
            // Here addParents moves the item out of its old folder, and removeParents is never
            // read. In Drive v2 an item keeps its other parents unless removeParents names them.
            if (add != null && !add.isEmpty()) {
                Path parent = ids.path(add);
                if (parent == null) {
                    r.error(404, "File not found");
                    return;
                }
                to = parent.resolve(to.getFileName().toString());
            }
            if (!to.equals(f)) {
                if (Files.exists(to)) {
                    r.error(409, "A file of that name exists");
                    return;
                }
                Files.move(f, to);
                ids.moved(f, to);
            }
            r.json(200, resource(to));
            break;
        }
        case "DELETE":
            if (f.equals(CloudStandIn.root)) {
                r.error(403, "Cannot delete the root");
                return;
            }
            CloudStandIn.deleteTree(f);
            r.send(204, null, null);
            break;
        default:
            r.error(405, "Method not allowed");
        }
    }

    static String ext(Path f) {
        String n = f.getFileName().toString();
        int dot = n.lastIndexOf('.');
        return dot < 0 ? "" : n.substring(dot + 1).toLowerCase(Locale.US);
    }

    static String nativeType(Path f) {
        if (Files.isDirectory(f)) return null;
        for (String[] t : NATIVE)
            if (t[0].equals(ext(f))) return t[1];
        return null;
    }

    JSONObject resource(Path f) throws Exception {
        BasicFileAttributes a = CloudStandIn.attrs(f);
        String fmt = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        String id = ids.id(f);
        String name = f.equals(CloudStandIn.root) ? "My Drive" : f.getFileName().toString();
        String nat = nativeType(f);
        JSONObject o = new JSONObject().put("kind", "drive#file").put("id", id)
                .put("createdDate", CloudStandIn.date(fmt, a.creationTime().toMillis()))
                .put("modifiedDate", CloudStandIn.date(fmt, a.lastModifiedTime().toMillis()))
                .put("labels", new JSONObject().put("trashed", false));
        if (a.isDirectory()) {
            o.put("title", name).put("mimeType", FOLDER).put("alternateLink", "https://drive.google.com/drive/folders/" + id);
        } else if (nat != null) {
            o.put("title", name.substring(0, name.lastIndexOf('.'))).put("mimeType", "application/vnd.google-apps." + nat)
                    .put("alternateLink", "https://docs.google.com/" + nat + "/d/" + id + "/edit");
        } else {
            o.put("title", name).put("mimeType", "application/octet-stream").put("fileSize", String.valueOf(a.size()))
                    .put("downloadUrl", "https://www.googleapis.com/drive/v2/files/" + id + "?alt=media")
                    .put("alternateLink", "https://drive.google.com/file/d/" + id + "/view");
        }
        if (!f.equals(CloudStandIn.root))
            o.put("parents", new JSONArray().put(new JSONObject().put("id", ids.id(f.getParent()))
                    .put("isRoot", f.getParent().equals(CloudStandIn.root))));
        return o;
    }
}
