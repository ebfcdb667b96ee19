package core;

/**
 * The data behind one renbenor.Certificate item: a certificate. The item creates it, keeps it and clones it.
 */
public class CertificateImpl implements Cloneable {

    public CertificateImpl() {
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
