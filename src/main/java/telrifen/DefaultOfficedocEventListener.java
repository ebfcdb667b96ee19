/*
 * Empty implementation of OfficedocEventListener, which declares no methods of its own.
 */
package telrifen;

public class DefaultOfficedocEventListener implements OfficedocEventListener {
}
