package renbenor;

/**
 * A default implementation of the AmazonrequestEventListener interface.
 *
 */
public class DefaultAmazonrequestEventListener
    implements AmazonrequestEventListener {
}
