package TorviRen;

/**
 * The record behind an XML element.
 */
public class m implements Cloneable {
	public m() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
