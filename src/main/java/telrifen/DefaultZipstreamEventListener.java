/*
 * Implements ZipstreamEventListener with an empty class body, adding no members.
 */
package telrifen;

public class DefaultZipstreamEventListener implements ZipstreamEventListener {
}
