/*
 * Empty class implementing TeaEventListener; it adds no fields or methods of its own.
 */
package braravik;

public class DefaultTeaEventListener implements TeaEventListener {
}
