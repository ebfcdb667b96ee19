/*
 * Empty class implementing OnetimepasswordEventListener; it adds no fields or methods of its own.
 */
package braravik;

public class DefaultOnetimepasswordEventListener implements OnetimepasswordEventListener {
}
