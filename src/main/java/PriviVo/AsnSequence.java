package PriviVo;

/**
 * AuthenticatedSafe ::= SEQUENCE OF ContentInfo.
 */
class AsnSequence extends SequenceBase {
    @Override
    protected AsnElement newElement() {
        return new SafeBagEntry();
    }
}
