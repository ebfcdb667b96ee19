/*
 * Package-private ConnectionAdapterBase subclass that adds no members of its own.
 */
package PriviVo;

class DefaultConnectionAdapter
        extends ConnectionAdapterBase {
}
