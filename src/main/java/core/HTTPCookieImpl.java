package core;

/**
 * The data behind one renbenor.HTTPCookie item: an HTTP cookie. The item creates it, keeps it and clones it.
 */
public class HTTPCookieImpl implements Cloneable {

    public HTTPCookieImpl() {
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
