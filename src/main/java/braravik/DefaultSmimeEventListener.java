/*
 * Empty class implementing SmimeEventListener; it adds no fields or methods of its own.
 */
package braravik;

public class DefaultSmimeEventListener implements SmimeEventListener {
}
