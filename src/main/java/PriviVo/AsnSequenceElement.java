/*
 * A package-private Asn1ElementList subtype that declares no members of its own.
 */
package PriviVo;

class AsnSequenceElement extends Asn1ElementList {
	
}
