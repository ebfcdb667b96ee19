package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.stream.Stream;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SkyDrive (OneDrive) Live Connect REST API v5.0 (test code) on apis.live.net,
 * over the served folder, with Bearer tokens from the sign-in stand-in: me/skydrive, an object by
 * id, a folder's files, content download, upload (PUT {folder}/files/{name}), create folder
 * (POST {folder}), rename (PUT {id}), move (MOVE {id} with a destination) and delete.
 */
final class OneDriveStandIn implements CloudStandIn.Service {
    final CloudStandIn.Ids ids = new CloudStandIn.Ids("folder.root", "");

    @Override
    public void handle(CloudStandIn.Req r) throws Exception {
        if (!CloudStandIn.valid(r.bearer())) {
            r.json(401, new JSONObject().put("error", new JSONObject().put("code", "request_token_invalid")));
            return;
        }
        if (!r.path.startsWith("/v5.0/")) {
            r.error(404, "resource_not_found");
            return;
        }
        // Only the me/skydrive alias is rewritten, so paths such as me, me/skydrive/quota or
        // me/skydrive/my_documents get 404 here, though Live Connect serves them.
        String rest = r.path.substring("/v5.0/".length()).replaceFirst("^me/skydrive", "folder.root");
        String[] s = rest.split("/");
        Path f = ids.path(s[0]);
        if (f == null) {
            r.json(404, new JSONObject().put("error", new JSONObject().put("code", "resource_not_found")));
            return;
        }
        if (s.length == 1) {
            switch (r.method) {
            case "GET":
                r.json(200, object(f));
                return;
            case "POST": {
                String name = r.json().optString("name");
                Path c = f.resolve(name);
                if (name.isEmpty() || Files.exists(c)) {
                    r.json(400, new JSONObject().put("error", new JSONObject().put("code", "resource_already_exists")));
                    return;
                }
                Files.createDirectory(c);
                r.json(201, object(c));
                return;
            }
            case "PUT":
            case "MOVE": {
                JSONObject j = r.json();
                Path to = f;
                if (r.method.equals("PUT") && j.has("name")) to = f.resolveSibling(j.getString("name"));
                if (r.method.equals("MOVE")) {
                    Path parent = ids.path(j.optString("destination").replaceFirst("^me/skydrive$", "folder.root"));
                    if (parent == null) {
                        r.json(404, new JSONObject().put("error", new JSONObject().put("code", "resource_not_found")));
                        return;
                    }
                    to = parent.resolve(f.getFileName().toString());
                }
                if (!to.equals(f)) {
                    if (Files.exists(to)) {
                        r.json(400, new JSONObject().put("error", new JSONObject().put("code", "resource_already_exists")));
                        return;
                    }
                    Files.move(f, to);
                    ids.moved(f, to);
                }
                r.json(r.method.equals("MOVE") ? 201 : 200, object(to));
                return;
            }
            case "DELETE":
                CloudStandIn.deleteTree(f);
                r.send(204, null, null);
                return;
            default:
                r.error(405, "request_method_invalid");
                return;
            }
        }
        if (s[1].equals("content") && r.method.equals("GET") && Files.isRegularFile(f)) {
            r.send(200, "application/octet-stream", Files.readAllBytes(f));
        } else if (s[1].equals("files") && s.length == 2 && r.method.equals("GET")) {
            JSONArray data = new JSONArray();
            try (Stream<Path> st = Files.list(f)) {
                // The limit, offset and filter query parameters are ignored, and every child is
                // returned at once sorted by path, where Live Connect honours them.
                for (Path c : (Iterable<Path>) st.sorted()::iterator) data.put(object(c));
            }
            r.json(200, new JSONObject().put("data", data));
        } else if (s[1].equals("files") && s.length == 3 && r.method.equals("PUT")) {
            Path c = f.resolve(s[2]);
            if (Files.isDirectory(c) || (Files.exists(c) && "false".equals(r.query.get("overwrite")))) {
                r.json(400, new JSONObject().put("error", new JSONObject().put("code", "resource_already_exists")));
                return;
            }
            Files.write(c, r.body);
            r.json(201, new JSONObject().put("id", ids.id(c)).put("name", s[2]).put("source", "https://apis.live.net/v5.0/" + ids.id(c) + "/content"));
        } else {
            r.json(404, new JSONObject().put("error", new JSONObject().put("code", "resource_not_found")));
        }
    }

    JSONObject object(Path f) throws Exception {
        BasicFileAttributes a = CloudStandIn.attrs(f);
        String fmt = "yyyy-MM-dd'T'HH:mm:ssZ";
        boolean root = f.equals(CloudStandIn.root);
        String id = ids.id(f);
        JSONObject o = new JSONObject().put("id", id).put("name", root ? "SkyDrive" : f.getFileName().toString())
                .put("type", a.isDirectory() ? "folder" : "file").put("size", a.isDirectory() ? 0 : a.size())
                .put("created_time", CloudStandIn.date(fmt, a.creationTime().toMillis()))
                .put("updated_time", CloudStandIn.date(fmt, a.lastModifiedTime().toMillis()))
                .put("upload_location", "https://apis.live.net/v5.0/" + id + (a.isDirectory() ? "/files/" : "/content/"));
        o.put("parent_id", root ? JSONObject.NULL : ids.id(f.getParent()));
        return o;
    }
}
