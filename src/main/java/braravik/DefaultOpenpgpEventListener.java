/*
 * Empty class implementing OpenpgpEventListener; it adds no fields or methods of its own.
 */
package braravik;

public class DefaultOpenpgpEventListener implements OpenpgpEventListener {
}
