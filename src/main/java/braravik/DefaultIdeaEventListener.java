/*
 * Empty class implementing IdeaEventListener, which itself declares no methods, so nothing is
 * needed.
 */
package braravik;

public class DefaultIdeaEventListener implements IdeaEventListener {
}
