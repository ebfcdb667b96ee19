/*
 * Encodes and decodes an ASN.1 SEQUENCE of a header, an optional BOOLEAN (tag 1) and a body, in
 * that order. Encoding collects the children in a scratch buffer and wraps it under tag 0x30.
 * Decoding reaches the boolean and the body only once the header is complete, and finishes only
 * when the body is. Otherwise it returns the offset reached so far.
 */
package PriviVo;

/**
 * An ASN.1 sequence of a header element, an optional boolean element and a body element.
 *
 */
class BooleanSequence extends Asn1Element {
	Asn1AnyElement headerElement;
	Asn1Element booleanElement;
	Asn1Sequence bodyElement;
	/**
	 * Keeps the decision on whether the BOOLEAN is present across calls to decodeContent, so the
	 * next tag is peeked only once.
	 */
	private boolean booleanRead;

	public BooleanSequence() {
		this.tag = 0x30;
		this.headerElement = new Asn1AnyElement();
		this.booleanElement = new Asn1Element();
		this.bodyElement = new Asn1Sequence();
		this.booleanRead = false;
		this.booleanElement.setTag(1);
	}
	@Override
	public void encode(Asn1Buffer obuffer) throws SshException {
		Asn1Buffer _content = new Asn1Buffer();
		this.headerElement.encode(_content);
		if(this.booleanElement.isPresent())
			this.booleanElement.encode(_content);
		this.bodyElement.encode(_content);
		_content.wrap(this.tag);
		obuffer.append(_content.getEncoded());
	}
	@Override
	protected int decodeContent(byte[] buf, int off) {
		int _localOff = this.headerElement.decode(buf, off);
		if(this.headerElement.complete) {
			if(!this.booleanRead) {
				// With no byte left to peek, this returns before setting booleanRead, so the
				// presence check runs again on a later call.
				if(_localOff >= buf.length)
					return _localOff;
				// the boolean is present only when the next tag is a BOOLEAN
				int nextTag = peekTag(buf, _localOff);
				if(nextTag == 1) {
					this.booleanElement.setPresent(true);
				}
				else {
					this.booleanElement.setPresent(false);
				}
				this.booleanRead = true;
			}
			if(this.booleanElement.isPresent())
				_localOff = this.booleanElement.decode(buf, _localOff);
			_localOff = this.bodyElement.decode(buf, _localOff);
			if(this.bodyElement.complete) {
				_localOff = this.finishDecode(buf, _localOff);
			}
		}
		return _localOff;
	}
}
