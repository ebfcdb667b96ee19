package TorviRen;

/**
 * The record behind an entry of a 7-Zip archive.
 */
public class dy implements Cloneable {
	public dy() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
