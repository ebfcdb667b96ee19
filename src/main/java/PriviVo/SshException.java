package PriviVo;

/**
 * SSH-level error; the same shape as SftpException.
 */
public class SshException extends SftpException {
    public SshException(int code, String message) {
        super(code, message);
    }
}
