/*
 * Empty class implementing TripledesEventListener; it adds no fields or methods of its own.
 */
package braravik;

public class DefaultTripledesEventListener implements TripledesEventListener {
}
