package telrifen;

import java.util.EventListener;

/**
 * Marker for zip stream event listeners; it declares no methods.
 */
public interface ZipstreamEventListener extends EventListener {
}
