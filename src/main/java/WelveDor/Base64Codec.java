package WelveDor;

/**
 * Encodes its input in the chosen format ({@link CodecUtil#BASE64}); the output is text.
 */
public class Base64Codec {
    private final Object owner;
    private byte[] input = new byte[0];
    private int format = CodecUtil.BASE64;
    private boolean streamMode;
    private String output = "";

    public Base64Codec(Object listener, Object owner) {
        this.owner = owner;
    }

    /**
     * In stream mode the input is taken in pieces; otherwise the whole input is encoded at once.
     */
    public void setStreamMode(boolean streamMode) {
        this.streamMode = streamMode;
    }

    public void setInput(byte[] input) {
        this.input = CodecUtil.orEmpty(input);
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void encode() {
        if (format != CodecUtil.BASE64) {
            throw new S3Exception(2801, "Unsupported encoding format: " + format);
        }
        output = CodecUtil.toText(CodecUtil.base64Encode(input));
    }

    public String getOutput() {
        return output;
    }
}
