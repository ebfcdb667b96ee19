package WelveDor;

import core.StatusException;

/**
 * An error of the S3 engine: a status code and its description. HTTP errors carry the HTTP status
 * code; the engine's own errors use its codes (600s for S3 requests, 2801 for encryption).
 */
public class S3Exception extends StatusException {

    public S3Exception(int code, String message) {
        super(code, message);
    }

    public S3Exception(Throwable cause, int code, String message) {
        super(cause, code, message);
    }
}
