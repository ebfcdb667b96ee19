package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the helpdesk's REST API (test code), on a free loopback port of a plain HTTP
 * server, reached as helpdesk.example through the test hosts file. It takes a ticket posted as
 * multipart/form-data to {@code /api/index.php?e=/Tickets/Ticket} (subject, fullname, email,
 * contents, departmentid, autouserid, product, and files as attachments), files it under its
 * folder as {@code <id>/ticket.xml} with the attachments in {@code <id>/attachments/}, and answers
 * as the helpdesk does: an XML {@code <tickets><ticket id=…>} document describing the new ticket.
 * A ticket with a required field empty, for a department the helpdesk doesn't have, or with no
 * user (autouserid other than 1) is refused with HTTP 400 and the reason as text.
 */
public final class HelpdeskStandIn implements AutoCloseable {
    public final File folder;
    public final int port;
    private final Set<String> departments;
    private final HttpServer server;
    private int lastId = 0;

    /** Serves folder; the helpdesk has the departments given. */
    public HelpdeskStandIn(File folder, int... departmentIds) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        departments = new HashSet<>();
        for (int d : departmentIds) departments.add(String.valueOf(d));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/index.php", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    /** The folder of ticket id. */
    public File ticket(int id) {
        return new File(folder, String.valueOf(id));
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String q = x.getRequestURI().getQuery();
            if (!"POST".equals(x.getRequestMethod()) || q == null || !q.equals("e=/Tickets/Ticket")) {
                answer(x, 404, "text/plain", "Unknown controller");
                return;
            }
            String type = x.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) {
                answer(x, 400, "text/plain", "Expected multipart/form-data");
                return;
            }
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            Map<String, String> fields = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            parse(x.getRequestBody().readAllBytes(), boundary, fields, files);
            for (String f : new String[] {"subject", "fullname", "email", "contents", "departmentid"}) {
                if (fields.getOrDefault(f, "").trim().isEmpty()) {
                    answer(x, 400, "text/plain", "Required field is empty: " + f);
                    return;
                }
            }
            if (!departments.contains(fields.get("departmentid").trim())) {
                answer(x, 400, "text/plain", "Invalid Department ID");
                return;
            }
            if (!"1".equals(fields.get("autouserid"))) {
                answer(x, 400, "text/plain", "No user: autouserid must be 1");
                return;
            }
            int id;
            synchronized (this) {
                id = ++lastId;
            }
            File dir = ticket(id);
            File att = new File(dir, "attachments");
            att.mkdirs();
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tickets>\n");
            xml.append("\t<ticket id=\"").append(id).append("\">\n");
            xml.append("\t\t<displayid>").append(String.format("TKT-%06d", id)).append("</displayid>\n");
            for (Map.Entry<String, String> e : fields.entrySet()) {
                xml.append("\t\t<").append(e.getKey()).append('>').append(escape(e.getValue()))
                        .append("</").append(e.getKey()).append(">\n");
            }
            xml.append("\t\t<attachments>\n");
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                Files.write(new File(att, e.getKey()).toPath(), e.getValue());
                xml.append("\t\t\t<attachment><filename>").append(escape(e.getKey())).append("</filename><filesize>")
                        .append(e.getValue().length).append("</filesize></attachment>\n");
            }
            xml.append("\t\t</attachments>\n\t</ticket>\n</tickets>\n");
            Files.write(new File(dir, "ticket.xml").toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
            answer(x, 200, "text/xml; charset=UTF-8", xml.toString());
        } catch (RuntimeException e) {
            answer(x, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Splits a multipart body into form fields and files (by file name). */
    private static void parse(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int at = all.indexOf(delim);
        while (at >= 0) {
            int start = at + delim.length();
            if (all.startsWith("--", start)) break;
            start += 2; // CRLF after the delimiter
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            int head = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            String name = param(headers, "name");
            String filename = param(headers, "filename");
            if (filename != null) {
                files.put(new File(filename).getName(), content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String param(String headers, String key) {
        for (String p : headers.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=\"")) return p.substring(key.length() + 2, p.lastIndexOf('"'));
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void answer(HttpExchange x, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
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
