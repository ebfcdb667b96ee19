package elvovo;

import java.util.EventListener;

/**
 * Listener interface for Htmlmailers events.
 */
public interface HtmlmailersEventListener extends EventListener {
}
