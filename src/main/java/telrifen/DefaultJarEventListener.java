/*
 * Empty implementation of JarEventListener, which declares no methods of its own.
 */
package telrifen;

public class DefaultJarEventListener implements JarEventListener {
}
