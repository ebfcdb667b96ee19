package TorviRen;

/**
 * Base of the XML name records; a copy is a shallow field copy.
 */
public class XmlAttributeBase implements Cloneable {
	public XmlAttributeBase() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
