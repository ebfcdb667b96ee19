/*
 * Empty class implementing PbkdfEventListener; it adds no fields or methods of its own.
 */
package braravik;

public class DefaultPbkdfEventListener implements PbkdfEventListener {
}
