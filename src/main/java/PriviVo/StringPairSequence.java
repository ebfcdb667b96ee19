/*
 * Encodes and decodes an ASN.1 SEQUENCE holding exactly two UtcTimeElement children in a fixed
 * order.
 */
package PriviVo;

/**
 * Represents an ASN.1 sequence of two time elements.
 *
 */
class StringPairSequence extends Asn1Element {
	UtcTimeElement innerElement0, innerElement1;
	
	public StringPairSequence() {
		this.tag = 0x30;
		this.innerElement0 = new UtcTimeElement();
		this.innerElement1 = new UtcTimeElement();
	}
	@Override
	public void encode(Asn1Buffer obuffer) {
		Asn1Buffer resp_content = new Asn1Buffer();
		this.innerElement0.encode(resp_content);
		this.innerElement1.encode(resp_content);
		resp_content.wrap(this.tag);
		obuffer.append(resp_content.getEncoded());
	}
	@Override
	protected int decodeContent(byte[] buf, int off) {
		// Decoding is incremental. The second child is read only after the first reports complete,
		// and finishDecode runs only after both are complete. Otherwise the offset reached so far
		// is returned.
		int _localOff = this.innerElement0.decode(buf, off);
		if(this.innerElement0.complete) {
			_localOff = this.innerElement1.decode(buf, _localOff);
			if(this.innerElement1.complete) {
				_localOff = this.finishDecode(buf, _localOff);
			}
		}
		return _localOff;
	}
}
