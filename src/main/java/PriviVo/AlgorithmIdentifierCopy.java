/*
 * Declares a package-private subclass of AlgorithmIdentifier that adds no members.
 */
package PriviVo;

class AlgorithmIdentifierCopy extends AlgorithmIdentifier {}
