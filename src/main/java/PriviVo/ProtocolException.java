/*
 * CryptoException subtype offering a no-argument constructor and a message constructor.
 */
package PriviVo;

public class ProtocolException extends CryptoException {
    public ProtocolException() {
    }

    public ProtocolException(String message) {
        super(message);
    }
}
