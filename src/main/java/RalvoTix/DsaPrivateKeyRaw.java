package RalvoTix;

import java.math.BigInteger;

class DsaPrivateKeyRaw extends KeyBase {
    public DsaPrivateKeyRaw(byte[] keyData, String password) {
        DerReader reader = new DerReader(keyData);

        try {
            // The first two elements are skipped. The integers then follow in the order p, q, g,
            // y, x, each read as unsigned.
            reader.skipElement();
            reader.skipElement();
            this.p = new BigInteger(1, reader.readInteger());
            this.q = new BigInteger(1, reader.readInteger());
            this.g = new BigInteger(1, reader.readInteger());
            this.y = new BigInteger(1, reader.readInteger());
            this.x = new BigInteger(1, reader.readInteger());
        } catch (Exception e) {
            throw new StatusException(280, "Error decoding key: password was incorrect.");
        }

        this.setPassword(password);
    }
}
