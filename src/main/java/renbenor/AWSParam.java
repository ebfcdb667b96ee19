/*
 * Wraps one core AWSParamImpl; clone copies that implementation, and AWSParamList reaches it
 * through getDelegate.
 */
package renbenor;

import core.AWSParamImpl;

/**
 *
 * AWS parameter
 */
public class AWSParam implements Cloneable {
    private AWSParamImpl delegate;

    /** Creates new AWSParam */
    public AWSParam() {
        this.delegate = null;
        delegate = new AWSParamImpl();
    }

    /**
     * Adopts the given implementation as is, without copying it.
     */
    AWSParam(AWSParamImpl delegate) {
        this.delegate = delegate;
    }

    AWSParamImpl getDelegate() {
        return this.delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new AWSParam((AWSParamImpl) delegate.clone());
    }
}
