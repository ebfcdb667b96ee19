/*
 * Empty class implementing XmlsigEventListener; it adds no fields or methods of its own.
 */
package braravik;

public class DefaultXmlsigEventListener implements XmlsigEventListener {
}
