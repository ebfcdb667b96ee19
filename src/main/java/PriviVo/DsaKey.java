package PriviVo;

import java.math.BigInteger;

/**
 * A DSA key: the parameters p, q and g, the public value y and the private value x, with the
 * password it was read with.
 */
class DsaKey {
    BigInteger p;
    BigInteger q;
    BigInteger g;
    BigInteger y;
    BigInteger x;
    private String password = "";

    void setPassword(String value) {
        password = value;
    }
}
