package renbenor;

/**
 * A default implementation of the Ec2EventListener interface.
 *
 */
public class DefaultEc2EventListener
    implements Ec2EventListener {
}
