package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Box's content API 2.0 (test code) on api.box.com and upload.box.com, over the
 * served folder, with Bearer tokens from the sign-in stand-in: folder and file objects, folder
 * items, create folder, update (rename or move to another parent), delete, download, and the
 * multipart upload of a new file (parent_id) or of a new version.
 */
final class BoxStandIn implements CloudStandIn.Service {
    final CloudStandIn.Ids ids = new CloudStandIn.Ids("0", "");

    @Override
    public void handle(CloudStandIn.Req r) throws Exception {
        if (!CloudStandIn.valid(r.bearer())) {
            // Errors here carry only an "error" field, unlike Box, whose error bodies are JSON
            // objects with type "error", status, code and message.
            r.error(401, "invalid_token");
            return;
        }
        String p = r.path.replaceFirst("^/api/2\\.0/", "/2.0/");
        String[] s = p.split("/");
        // s: "", "2.0", "folders"|"files", id, ["content"]
        if (s.length < 3 || !s[1].equals("2.0")) {
            r.error(404, "not_found");
            return;
        }
        String kind = s[2];
        if (kind.equals("files") && s.length == 4 && s[3].equals("content") && r.method.equals("POST")) {
            Map<String, Object> parts = multipart(r);
            Path parent = ids.path(String.valueOf(parts.getOrDefault("parent_id", "0")));
            Object[] file = (Object[]) parts.get("file");
            if (parent == null || file == null) {
                r.error(400, "bad_request");
                return;
            }
            Path f = parent.resolve((String) file[0]);
            if (Files.exists(f)) {
                r.error(409, "item_name_in_use");
                return;
            }
            Files.write(f, (byte[]) file[1]);
            r.json(201, new JSONObject().put("total_count", 1).put("entries", new JSONArray().put(object(f))));
            return;
        }
        if (s.length < 4) {
            if (kind.equals("folders") && r.method.equals("POST")) {
                JSONObject j = r.json();
                Path parent = ids.path(j.optJSONObject("parent") == null ? "" : j.getJSONObject("parent").optString("id"));
                String name = j.optString("name");
                if (parent == null || name.isEmpty()) {
                    r.error(404, "not_found");
                    return;
                }
                Path f = parent.resolve(name);
                if (Files.exists(f)) {
                    r.error(409, "item_name_in_use");
                    return;
                }
                Files.createDirectory(f);
                r.json(201, object(f));
                return;
            }
            r.error(404, "not_found");
            return;
        }
        Path f = ids.path(s[3]);
        if (f == null || Files.isDirectory(f) != kind.equals("folders")) {
            r.error(404, "not_found");
            return;
        }
        if (s.length == 5 && s[4].equals("content")) {
            if (r.method.equals("GET")) {
                r.send(200, "application/octet-stream", Files.readAllBytes(f));
            } else if (r.method.equals("POST")) {
                Object[] file = (Object[]) multipart(r).get("file");
                Files.write(f, (byte[]) file[1]);
                r.json(201, new JSONObject().put("total_count", 1).put("entries", new JSONArray().put(object(f))));
            } else {
                r.error(405, "method_not_allowed");
            }
            return;
        }
        switch (r.method) {
        case "GET": {
            JSONObject o = object(f);
            // With a fields parameter Box returns only the named fields plus type and id; this
            // stub ignores the field list and drops only item_collection.
            if (Files.isDirectory(f) && !r.query.containsKey("fields")) {
                JSONArray entries = new JSONArray();
                try (Stream<Path> st = Files.list(f)) {
                    for (Path c : (Iterable<Path>) st.sorted()::iterator)
                        entries.put(new JSONObject().put("type", Files.isDirectory(c) ? "folder" : "file").put("id", ids.id(c))
                                .put("name", c.getFileName().toString()));
                }
                // Every child comes back in one response, and offset and limit are fixed values,
                // unlike Box, which pages folder items by the offset and limit query parameters
                // and counts every item in total_count, not just the entries sent.
                o.put("item_collection", new JSONObject().put("total_count", entries.length()).put("entries", entries)
                        .put("offset", 0).put("limit", 100));
            }
            r.json(200, o);
            break;
        }
        case "PUT": {
            JSONObject j = r.json();
            Path to = f;
            if (j.has("name")) to = f.resolveSibling(j.getString("name"));
            if (j.optJSONObject("parent") != null) {
                Path parent = ids.path(j.getJSONObject("parent").optString("id"));
                if (parent == null) {
                    r.error(404, "not_found");
                    return;
                }
                to = parent.resolve(to.getFileName().toString());
            }
            if (!to.equals(f)) {
                if (Files.exists(to)) {
                    r.error(409, "item_name_in_use");
                    return;
                }
                Files.move(f, to);
                ids.moved(f, to);
            }
            r.json(200, object(to));
            break;
        }
        case "DELETE":
            if (Files.isDirectory(f) && !"true".equals(r.query.get("recursive")) && Files.list(f).findAny().isPresent()) {
                r.error(400, "folder_not_empty");
                return;
            }
            CloudStandIn.deleteTree(f);
            r.send(204, null, null);
            break;
        default:
            r.error(405, "method_not_allowed");
        }
    }

    JSONObject object(Path f) throws Exception {
        BasicFileAttributes a = CloudStandIn.attrs(f);
        String fmt = "yyyy-MM-dd'T'HH:mm:ssXXX";
        boolean root = f.equals(CloudStandIn.root);
        JSONObject o = new JSONObject().put("type", a.isDirectory() ? "folder" : "file").put("id", ids.id(f))
                .put("name", root ? "All Files" : f.getFileName().toString()).put("size", a.isDirectory() ? 0 : a.size())
                .put("created_at", CloudStandIn.date(fmt, a.creationTime().toMillis()))
                .put("modified_at", CloudStandIn.date(fmt, a.lastModifiedTime().toMillis()));
        if (!root) o.put("parent", new JSONObject().put("type", "folder").put("id", ids.id(f.getParent())));
        return o;
    }

    /** The form fields of a multipart/form-data body; the file part as {file name, bytes} under "file". */
    static Map<String, Object> multipart(CloudStandIn.Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        String type = r.header("Content-Type");
        int b = type.indexOf("boundary=");
        if (b < 0) return m;
        byte[] delim = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i + delim.length <= body.length; i++) {
            boolean hit = true;
            for (int k = 0; k < delim.length && hit; k++) hit = body[i + k] == delim[k];
            if (hit) at.add(i);
        }
        for (int n = 0; n + 1 < at.size(); n++) {
            int start = at.get(n) + delim.length + 2, end = at.get(n + 1) - 2;
            String part = new String(body, start, Math.max(0, end - start), StandardCharsets.ISO_8859_1);
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            byte[] value = new byte[end - start - split - 4];
            System.arraycopy(body, start + split + 4, value, 0, value.length);
            if (file.find()) {
                m.put("file", new Object[] { new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), value });
            } else if (name.find()) {
                m.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return m;
    }
}
