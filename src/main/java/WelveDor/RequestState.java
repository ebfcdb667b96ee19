package WelveDor;

import java.io.InputStream;

/**
 * The body sources of the next request: post data in memory, a local file to post, or a stream to
 * upload. Changing the request mode starts a new state.
 */
public class RequestState implements Cloneable {
    byte[] postData;
    String postFile = "";
    InputStream uploadStream;

    public RequestState() {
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
