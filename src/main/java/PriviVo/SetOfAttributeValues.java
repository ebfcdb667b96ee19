/*
 * Encodes a DER SET of AttributeValue elements. Each element is encoded into a scratch writer, and
 * any other element type throws. The tag 49 (0x31, a constructed SET) is then written and the
 * bytes are appended to the caller's writer.
 */
package PriviVo;

/**
* SET OF values.
*/
class SetOfAttributeValues extends Asn1SetBase   {
	public SetOfAttributeValues()   {
		super();
		tag = 49;
	}
	
	@Override
	public void encode(DerWriter writer) throws SftpException   {
		DerWriter	seq;
		
		seq = new DerWriter();
		for(int i = 0; i < elements.size(); i++)   {
			if(!(elements.get(i) instanceof AttributeValue))   {
				throw new SftpException(222, 
				"Type validation error in SetOfAttributeValues.");
			}
			((AttributeValue)elements.get(i)).encode(seq);
		}
		seq.writeTag(tag);
		writer.write(seq.getBytes());
	}
	
	@Override
	protected AsnElement newElement(){
		return new AttributeValue();
	}
}
