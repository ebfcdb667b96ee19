/*
 * Empty class implementing XmlencryptEventListener; it adds no fields or methods of its own.
 */
package braravik;

public class DefaultXmlencryptEventListener implements XmlencryptEventListener {
}
