package TorviRen;

/**
 * The record behind an XML attribute.
 */
public class XMLAttributeCore implements Cloneable {
	public XMLAttributeCore() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
