package ObnoLin;

/**
 * A source of crypto algorithms by name.
 */
abstract class CryptoProvider {

    CryptoProvider() {
    }

    public abstract String getName();

    public abstract HashAlgorithm getHashAlgorithm(String algorithm) throws CryptoException;

    public abstract KeyedHashAlgorithm getKeyedHashAlgorithm(String algorithm) throws CryptoException;

    public abstract RandomNumberGenerator getRandomNumberGenerator(String algorithm) throws CryptoException;

    public abstract SymmetricAlgorithm getSymmetricAlgorithm(String algorithm) throws CryptoException;

    /** A new instance of the class through its public no-argument constructor. */
    protected static Object newInstanceOf(Class<?> cls) throws Exception {
        return cls.getConstructor().newInstance();
    }
}
