package core;

/**
 * The data behind one renbenor.SESSendDataPoint item: an SES send data point. The item creates it, keeps it and clones it.
 */
public class SESSendDataPointData implements Cloneable {

    public SESSendDataPointData() {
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
