/*
 * Converts bytes between raw form and one of four text encodings, taking input and output either
 * from in-memory arrays or from files. The caller first sets properties through the setters; null
 * strings and arrays become empty, and the format is range-checked. encode() or decode() then
 * reads the source, chooses a private codec by format, writes the target file if one is named, and
 * stores the result in the array field. Progress goes to the sink. A listener failure stored
 * through setCallbackError is rethrown from the next progress call, which aborts that run.
 * Failures surface as NativeIpException with codes 201 to 203.
 */
package ObnoLin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * The encoder/decoder behind teltetix.Netcode. encode() turns the decoded data (DecodedData, or
 * the file DecodedFile when set) into EncodedData (or the file EncodedFile when set); decode()
 * goes the other way. Formats:
 * <ul>
 * <li>0 UUEncode: "begin MODE NAME", lines of 45 bytes, "`", "end"; MODE is FileMode, NAME the
 * name of DecodedFile ("data" without one). OtherHeaders are written before "begin", and on
 * decode the lines before "begin" come back in OtherHeaders.</li>
 * <li>1 Base64 (MIME: lines of 76 characters, CRLF).</li>
 * <li>2 Quoted-Printable (RFC 2045).</li>
 * <li>3 URL encoding (bytes outside the unreserved set as %XX, space as +).</li>
 * </ul>
 * Progress is raised at the start and the end of each run when EventsEnabled is set.
 */
public class NetcodeEngine {

    /**
     * Codes carried by NativeIpException: 201 is a format outside 0..3, 202 is malformed encoded
     * input, 203 is a file read or write failure.
     */
    static final int ERR_BAD_FORMAT = 201;
    static final int ERR_BAD_DATA = 202;
    static final int ERR_FILE = 203;

    /** Set by the facade while it applies its defaults. */
    public boolean initializing;

    private final NetcodeEventSink sink;
    private final Object owner;

    private boolean looperAvailable;
    /**
     * The arrays start empty, not null, so encode and decode work with no setup; the setters keep
     * that rule.
     */
    private byte[] decodedData = new byte[0];
    private byte[] encodedData = new byte[0];
    /**
     * An empty string means "no file". encode and decode test length() > 0 to choose between a
     * file and the array.
     */
    private String decodedFile = "";
    private String encodedFile = "";
    private String otherHeaders = "";
    /**
     * uuEncode drops the leading 0 of a four-character mode, so this default gives "begin 755
     * name".
     */
    private String fileMode = "0755";
    /**
     * The default format 0 selects UUEncode.
     */
    private int format;
    private int mode = 1;
    private boolean eventsEnabled;
    /**
     * Volatile because a listener writes it while progress() may be reading it.
     */
    private volatile NativeIpException callbackError;

    /**
     * The sink is called only when eventsEnabled is set, so it must be non-null before events are
     * enabled.
     */
    public NetcodeEngine(NetcodeEventSink sink, Object owner) {
        this.sink = sink;
        this.owner = owner;
    }

    // ---- properties ----

    public void setLooperAvailable(boolean available) {
        this.looperAvailable = available;
    }

    public byte[] getDecodedData() {
        return decodedData;
    }

    public void setDecodedData(byte[] data) {
        // A null array becomes an empty one. The given array is kept as is, not copied.
        this.decodedData = data == null ? new byte[0] : data;
    }

    public byte[] getEncodedData() {
        return encodedData;
    }

    public void setEncodedData(byte[] data) {
        this.encodedData = data == null ? new byte[0] : data;
    }

    public void setDecodedFile(String file) {
        this.decodedFile = file == null ? "" : file;
    }

    public void setEncodedFile(String file) {
        this.encodedFile = file == null ? "" : file;
    }

    public void setOtherHeaders(String headers) {
        this.otherHeaders = headers == null ? "" : headers;
    }

    public void setFileMode(String fileMode) {
        this.fileMode = fileMode == null ? "" : fileMode;
    }

    public void setFormat(int format) {
        // An out-of-range value is rejected before assignment, so the previous format stays in
        // effect.
        if (format < 0 || format > 3)
            throw new NativeIpException(ERR_BAD_FORMAT, "Unsupported format: " + format);
        this.format = format;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEventsEnabled(boolean enabled) {
        this.eventsEnabled = enabled;
    }

    /**
     * A listener threw while handling an event: the running operation ends with this error.
     */
    public void setCallbackError(NativeIpException ex) {
        this.callbackError = ex;
    }

    /**
     * Only the two buffers are cleared; file names, headers, mode and format keep their values.
     */
    public void dispose() {
        decodedData = new byte[0];
        encodedData = new byte[0];
    }

    // ---- operations ----

    public void encode() {
        // A named file takes precedence over the array. It is read before progress(0), so a failed
        // read raises no progress event.
        byte[] in = decodedFile.length() > 0 ? readFile(decodedFile) : decodedData;
        progress(0);
        byte[] out;
        switch (format) {
            case 0:
                out = uuEncode(in);
                break;
            case 1:
                // Java's MIME encoder writes 76-character lines joined by CRLF, with no separator
                // after the last line.
                out = Base64.getMimeEncoder().encode(in);
                break;
            case 2:
                out = qpEncode(in);
                break;
            default:
                out = urlEncode(in);
                break;
        }
        // The file is written before encodedData is updated. If the write fails, encodedData keeps
        // its old value and no 100% event is raised.
        if (encodedFile.length() > 0)
            writeFile(encodedFile, out);
        encodedData = out;
        progress(100);
    }

    public void decode() {
        byte[] in = encodedFile.length() > 0 ? readFile(encodedFile) : encodedData;
        progress(0);
        byte[] out;
        try {
            switch (format) {
                case 0:
                    out = uuDecode(in);
                    break;
                case 1:
                    // The MIME decoder skips characters outside the Base64 alphabet, such as the
                    // CRLF line breaks.
                    out = Base64.getMimeDecoder().decode(in);
                    break;
                case 2:
                    out = qpDecode(in);
                    break;
                default:
                    out = urlDecode(in);
                    break;
            }
        } catch (IllegalArgumentException e) {
            throw new NativeIpException(e, ERR_BAD_DATA, "Invalid encoded data: " + e.getMessage());
        }
        if (decodedFile.length() > 0)
            writeFile(decodedFile, out);
        decodedData = out;
        progress(100);
    }

    private void progress(int percent) {
        if (!eventsEnabled)
            return;
        sink.fireProgress(percent);
        // The error is read into a local and cleared before it is thrown, so it ends only one run.
        // While events are disabled it is not checked and waits for the next enabled progress
        // call.
        NativeIpException ex = callbackError;
        if (ex != null) {
            callbackError = null;
            throw ex;
        }
    }

    // ---- UUEncode ----

    private byte[] uuEncode(byte[] in) {
        StringBuilder sb = new StringBuilder();
        // The headers go first. CRLF is added only if they do not already end with a newline.
        if (otherHeaders.length() > 0) {
            sb.append(otherHeaders);
            if (!otherHeaders.endsWith("\n"))
                sb.append("\r\n");
        }
        // A mode of "0644" becomes "644", "755" stays "755", and an empty mode falls back to
        // "644".
        String modeText = fileMode.length() == 4 && fileMode.charAt(0) == '0' ? fileMode.substring(1) : fileMode;
        // Only the last path component of DecodedFile is written into the begin line.
        String name = decodedFile.length() > 0 ? new File(decodedFile).getName() : "data";
        sb.append("begin ").append(modeText.length() > 0 ? modeText : "644").append(' ').append(name).append("\r\n");
        // Each line starts with its byte count as a character. A full 45-byte line starts with 'M'
        // (45 + 32 = 77) and then holds 15 groups of 4 characters.
        for (int off = 0; off < in.length; off += 45) {
            int n = Math.min(45, in.length - off);
            sb.append(uuChar(n));
            // The last group of a line is padded with zero bytes. For example, 2 remaining bytes
            // still give 4 characters, and the decoder uses the count to drop the padding.
            for (int i = 0; i < n; i += 3) {
                int b0 = in[off + i] & 0xff;
                int b1 = i + 1 < n ? in[off + i + 1] & 0xff : 0;
                int b2 = i + 2 < n ? in[off + i + 2] & 0xff : 0;
                sb.append(uuChar(b0 >> 2));
                sb.append(uuChar(((b0 << 4) | (b1 >> 4)) & 0x3f));
                sb.append(uuChar(((b1 << 2) | (b2 >> 6)) & 0x3f));
                sb.append(uuChar(b2 & 0x3f));
            }
            sb.append("\r\n");
        }
        sb.append("`\r\nend\r\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Values 1 to 63 map to characters 33 to 95, and 0 maps to '`' (96) instead of space, so the
     * output has no spaces. Decoding '`' gives (96 - 32) & 0x3f = 0.
     */
    private static char uuChar(int v) {
        return v == 0 ? '`' : (char) (v + 32);
    }

    private byte[] uuDecode(byte[] in) {
        // Any line ending is accepted. String.split drops trailing empty strings.
        String[] lines = new String(in, StandardCharsets.ISO_8859_1).split("\r\n|\n|\r");
        int i = 0;
        StringBuilder headers = new StringBuilder();
        // Non-empty lines before "begin " are gathered as headers, each ended with CRLF. They
        // replace otherHeaders, so a later encode writes them back out.
        while (i < lines.length && !lines[i].startsWith("begin ")) {
            if (lines[i].length() > 0)
                headers.append(lines[i]).append("\r\n");
            i++;
        }
        if (i == lines.length)
            throw new NativeIpException(ERR_BAD_DATA, "Invalid encoded data: no \"begin\" line.");
        otherHeaders = headers.toString();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (i++; i < lines.length; i++) {
            String line = lines[i];
            // The "`" line before "end" has a count of 0 and adds nothing.
            if (line.equals("end"))
                return out.toByteArray();
            if (line.length() == 0)
                continue;
            // The count character gives the number of bytes: 'M' gives 45 and '`' gives 0.
            int n = (line.charAt(0) - 32) & 0x3f;
            int written = 0;
            // Four characters are read per group until n bytes are produced. Characters past the
            // end of a short line read as 0 through uuValue.
            for (int p = 1; written < n; p += 4) {
                int c0 = uuValue(line, p), c1 = uuValue(line, p + 1), c2 = uuValue(line, p + 2), c3 = uuValue(line, p + 3);
                int[] group = { ((c0 << 2) | (c1 >> 4)) & 0xff, ((c1 << 4) | (c2 >> 2)) & 0xff, ((c2 << 6) | c3) & 0xff };
                // Stopping at n drops the padding bytes of the line's last group.
                for (int k = 0; k < 3 && written < n; k++, written++)
                    out.write(group[k]);
            }
        }
        // Running out of lines without an "end" line is an error, and the bytes decoded so far are
        // discarded.
        throw new NativeIpException(ERR_BAD_DATA, "Invalid encoded data: no \"end\" line.");
    }

    private static int uuValue(String line, int pos) {
        if (pos >= line.length())
            return 0;
        return (line.charAt(pos) - 32) & 0x3f;
    }

    // ---- Quoted-Printable ----

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private static byte[] qpEncode(byte[] in) {
        StringBuilder sb = new StringBuilder();
        int lineLen = 0;
        for (int i = 0; i < in.length; i++) {
            int b = in[i] & 0xff;
            // Only CR LF pairs pass through as hard line breaks and reset the line length. A lone
            // LF (10) falls outside 33..126 and is written as "=0A".
            if (b == '\r' && i + 1 < in.length && in[i + 1] == '\n') {
                sb.append("\r\n");
                lineLen = 0;
                i++;
                continue;
            }
            // A space or tab just before CR or the end of input is escaped so it survives, e.g. "a
            // \r\n" becomes "a=20\r\n".
            boolean atLineEnd = i + 1 == in.length || in[i + 1] == '\r';
            String piece;
            if ((b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !atLineEnd))
                piece = String.valueOf((char) b);
            else
                piece = "=" + HEX[b >> 4] + HEX[b & 0xf];
            // A soft break "=" is inserted when the piece would pass 75 characters, so a line
            // never exceeds 76. For example, at lineLen 74 the piece "=3D" gives 77 > 75, so the
            // break comes first.
            if (lineLen + piece.length() > 75) {
                sb.append("=\r\n");
                lineLen = 0;
            }
            sb.append(piece);
            lineLen += piece.length();
        }
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] qpDecode(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            int b = in[i] & 0xff;
            if (b != '=') {
                out.write(b);
                continue;
            }
            // An "=" followed by CR, LF or CR LF is a soft break and produces no output.
            if (i + 1 < in.length && (in[i + 1] == '\r' || in[i + 1] == '\n')) {
                // Soft line break.
                i++;
                if (in[i] == '\r' && i + 1 < in.length && in[i + 1] == '\n')
                    i++;
                continue;
            }
            // An "=" needs two characters after it; "=4" at the end of the input is rejected.
            if (i + 2 >= in.length)
                throw new IllegalArgumentException("truncated escape");
            // Character.digit also accepts lowercase hex digits.
            int hi = Character.digit(in[i + 1], 16), lo = Character.digit(in[i + 2], 16);
            if (hi < 0 || lo < 0)
                throw new IllegalArgumentException("bad escape at " + i);
            out.write((hi << 4) | lo);
            i += 2;
        }
        return out.toByteArray();
    }

    // ---- URL encoding ----

    private static byte[] urlEncode(byte[] in) {
        StringBuilder sb = new StringBuilder();
        for (byte x : in) {
            int b = x & 0xff;
            // Only letters, digits and - _ . * pass unchanged; "~" becomes %7E. For example, "a
            // b/" becomes "a+b%2F".
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '*')
                sb.append((char) b);
            else if (b == ' ')
                sb.append('+');
            else
                sb.append('%').append(HEX[b >> 4]).append(HEX[b & 0xf]);
        }
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] urlDecode(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            int b = in[i] & 0xff;
            // A '+' always decodes to a space, so a literal plus must arrive as %2B. Any other
            // byte that is not '%' is copied unchanged.
            if (b == '+') {
                out.write(' ');
            } else if (b == '%') {
                if (i + 2 >= in.length)
                    throw new IllegalArgumentException("truncated escape");
                int hi = Character.digit(in[i + 1], 16), lo = Character.digit(in[i + 2], 16);
                if (hi < 0 || lo < 0)
                    throw new IllegalArgumentException("bad escape at " + i);
                out.write((hi << 4) | lo);
                i += 2;
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    // ---- files ----

    private static byte[] readFile(String path) {
        // The IOException is wrapped as ERR_FILE, with the path and its message.
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new NativeIpException(e, ERR_FILE, "Cannot read file " + path + ": " + NativeIpException.messageOf(e));
        }
    }

    private static void writeFile(String path, byte[] data) {
        try {
            // FileOutputStream creates or truncates the file. The finally block closes it even
            // when the write fails.
            OutputStream out = new FileOutputStream(path);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new NativeIpException(e, ERR_FILE, "Cannot write file " + path + ": " + NativeIpException.messageOf(e));
        }
    }
}
