/*
 * Empty implementation of GzipEventListener, which declares no methods of its own.
 */
package telrifen;

public class DefaultGzipEventListener implements GzipEventListener {
}
