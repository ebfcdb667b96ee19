/*
 * Declares a package-private subtype of Asn1AnyElement that adds no members.
 */
package PriviVo;

class SshBinaryElement extends Asn1AnyElement {

}
