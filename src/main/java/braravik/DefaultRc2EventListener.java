/*
 * Empty class implementing Rc2EventListener; it adds no fields or methods of its own.
 */
package braravik;

public class DefaultRc2EventListener implements Rc2EventListener {
}
