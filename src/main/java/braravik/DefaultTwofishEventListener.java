/*
 * Empty class implementing TwofishEventListener; it adds no fields or methods of its own.
 */
package braravik;

public class DefaultTwofishEventListener implements TwofishEventListener {
}
