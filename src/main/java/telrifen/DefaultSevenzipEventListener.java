/*
 * Empty implementation of SevenzipEventListener, which declares no methods of its own.
 */
package telrifen;

public class DefaultSevenzipEventListener implements SevenzipEventListener {
}
