/*
 * Adds nothing to FilterBase; it is a concrete, package-private form of it.
 */
package RalvoTix;

class DefaultFilter extends FilterBase
{

}
