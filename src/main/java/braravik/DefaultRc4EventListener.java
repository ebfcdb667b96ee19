/*
 * Empty class implementing Rc4EventListener; it adds no fields or methods of its own.
 */
package braravik;

public class DefaultRc4EventListener implements Rc4EventListener {
}
