package core;

/**
 * The data behind one renbenor.SESQuotaInfo item: an SES sending quota. The item creates it, keeps it and clones it.
 */
public class SESQuotaInfoData implements Cloneable {

    public SESQuotaInfoData() {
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
