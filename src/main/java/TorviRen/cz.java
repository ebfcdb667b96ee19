package TorviRen;

/**
 * The record behind an XML attribute.
 */
public class cz implements Cloneable {
	public cz() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
