/*
 * Empty implementation of TarEventListener, which declares no methods of its own.
 */
package telrifen;

public class DefaultTarEventListener implements TarEventListener {
}
