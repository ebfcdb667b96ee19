/*
 * Declares a cursor with a hasNext test and a current element accessor.
 */
package PriviVo;

interface Cursor2 {
    boolean hasNext();

    Object current();
}
