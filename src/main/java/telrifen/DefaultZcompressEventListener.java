/*
 * Implements ZcompressEventListener with an empty class body, adding no members.
 */
package telrifen;

public class DefaultZcompressEventListener implements ZcompressEventListener {
}
