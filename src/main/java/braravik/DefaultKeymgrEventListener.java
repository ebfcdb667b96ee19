/*
 * Empty class implementing KeymgrEventListener; it adds no fields or methods of its own.
 */
package braravik;

public class DefaultKeymgrEventListener implements KeymgrEventListener {
}
