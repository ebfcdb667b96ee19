package TorviRen;

/**
 * The record behind an XML element.
 */
public class XMLElementCore implements Cloneable {
	public XMLElementCore() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
