/*
 * Empty class implementing RsaEventListener; it adds no fields or methods of its own.
 */
package braravik;

public class DefaultRsaEventListener implements RsaEventListener {
}
