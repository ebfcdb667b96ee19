/*
 * Declares a package-private subclass of Asn1Base that adds no members or behaviour.
 */
package PriviVo;

class DerOptionalBase extends Asn1Base {}
