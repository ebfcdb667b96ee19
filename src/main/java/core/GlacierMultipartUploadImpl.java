package core;

/**
 * The data behind one renbenor.GlacierMultipartUpload item: a Glacier multipart upload. The item creates it, keeps it and clones it.
 */
public class GlacierMultipartUploadImpl implements Cloneable {

    public GlacierMultipartUploadImpl() {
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
