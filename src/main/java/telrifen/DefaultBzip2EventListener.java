/*
 * Empty implementation of Bzip2EventListener, which declares no methods of its own.
 */
package telrifen;

public class DefaultBzip2EventListener implements Bzip2EventListener {
}
