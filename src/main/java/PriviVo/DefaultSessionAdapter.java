/*
 * Package-private AlgorithmIdentifier subclass that adds no members of its own.
 */
package PriviVo;

class DefaultSessionAdapter
        extends AlgorithmIdentifier {
}
