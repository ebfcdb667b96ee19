/*
 * Parses DSA domain parameters p, q and g in order. Each field is tried only after the previous
 * one parsed. finishParse runs only when all three did; otherwise the offset reached so far is
 * returned.
 */
package PriviVo;

/**
 * Dss-Parms ::= SEQUENCE { p INTEGER, q INTEGER, g INTEGER }.
 */
class DsaParams extends AsnElement {
    IntegerValue prime = new IntegerValue();
    IntegerValue subprime = new IntegerValue();
    IntegerValue generator = new IntegerValue();

    DsaParams() {
        tag = 0x30;
    }

    @Override
    protected int parseFields(byte[] content, int offset) {
        int next = prime.parse(content, offset);
        if (prime.parsed) {
            next = subprime.parse(content, next);
            if (subprime.parsed) {
                next = generator.parse(content, next);
                if (generator.parsed) {
                    return finishParse(content, next);
                }
            }
        }
        return next;
    }
}
