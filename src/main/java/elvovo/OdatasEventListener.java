package elvovo;

import java.util.EventListener;

/// <summary>The event interface for the component.</summary>
public interface OdatasEventListener extends EventListener {
}
