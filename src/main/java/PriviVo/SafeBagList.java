package PriviVo;

/**
 * SafeContents ::= SEQUENCE OF SafeBag.
 */
class SafeBagList extends SequenceBase {
    @Override
    protected AsnElement newElement() {
        return new CertBagEntry();
    }
}
