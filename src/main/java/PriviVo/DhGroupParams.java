/*
 * Holds group values (prime, subprime, generator, public value), all null until set, and a server
 * flag that the no-argument constructor leaves false.
 */
package PriviVo;

import java.math.BigInteger;

public class DhGroupParams extends DhGroupBase {
    private BigInteger prime = null;
    private BigInteger subprime = null;
    private BigInteger generator = null;
    private BigInteger publicValue = null;
    private boolean isServer = false;

    public DhGroupParams(boolean isServer) {
        this.isServer = isServer;
        // Sizes are limited to one DhSizeRange(512, 4096, 64), with 1024 as the default.
        dhSizes = new DhSizeRange[]{new DhSizeRange(512, 4096, 64)};
        defaultBits = 1024;
    }

    public DhGroupParams() {
        this(false);
    }
}
