/*
 * Reads DSA parameters p, q, g and the value y from DER into KeyBase fields. It accepts both a
 * flat layout and one with the parameters inside an extra wrapper. StatusException is unchecked
 * here, so the outer catch turns every failure, including the format checks, into error 280
 * "password was incorrect". The password plays no part in decoding and is stored afterwards.
 */
package RalvoTix;

import java.math.BigInteger;

class EncryptedDsaPrivateKey extends KeyBase {
    EncryptedDsaPrivateKey(byte[] keyData, String password) {
        try {
            DerCodec codec = new DerCodec(keyData);

            byte[] value;
            try {
                codec.enter();
                value = codec.readBytes();
            } catch (Exception e) {
                throw new StatusException(280, "Error decoding key: password was incorrect.");
            }

            DerCodec params;
            // When the first tag has bit 16 set, the first element of its content is skipped, and
            // p, q and g are read from the next element.
            if ((codec.tag() & 16) == 16) {
                DerCodec wrapper = new DerCodec(value);
                wrapper.skip();
                params = new DerCodec(wrapper.readBytes());
                value = params.readBytes();
            } else {
                params = codec;
            }

            if ((params.tag() & 2) != 2) {
                throw new StatusException(280, "Unknown ASN.1 format for DSA key.");
            }

            this.p = new BigInteger(1, value);
            this.q = new BigInteger(1, params.readBytes());
            this.g = new BigInteger(1, params.readBytes());
            byte[] keyValue = codec.readBytes();
            if ((codec.tag() & 3) == 3) {
                // Bit string: the first byte holds the unused-bit count.
                byte unusedBits = keyValue[0];
                // The bytes after the first one are parsed again to reach the integer inside.
                codec = new DerCodec(ByteUtil.copyRange(keyValue, 1, keyValue.length - 1));
                keyValue = codec.readBytes();
            }

            if ((codec.tag() & 2) != 2) {
                throw new StatusException(280, "Unknown ASN.1 format for DSA key.");
            }

            this.y = new BigInteger(1, keyValue);
        } catch (Exception e) {
            throw new StatusException(280, "Error decoding key: password was incorrect.");
        }

        this.setPassword(password);
    }
}
