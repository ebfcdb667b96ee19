/*
 * Maps a primitive ASN.1 element's content bytes to and from the text field.
 */
package PriviVo;

/**
 * Represents an ASN.1 UTCTime element.
 *
 */
class UtcTimeElement extends Asn1Element {
	String text;
	
	public UtcTimeElement() {
		this.tag = 0x17;
		this.text = "";
		this.setConstructed(false);
	}
	@Override
	public void encode(Asn1Buffer obuffer) throws SshException{
		byte[] utf8 = Utils.stringToBytes(this.text);
		obuffer.writeElement(utf8, this.tag);
	}
	@Override
	protected void onDecoded() {
		this.text = Utils.bytesToString(this.content);
		// Keeps the tag actually read, so a decoded element re-encodes under that tag rather than
		// 0x17.
		this.tag = this.decodedTag;
	}
}
