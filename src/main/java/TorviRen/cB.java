package TorviRen;

/**
 * The record behind an entry of a JAR archive.
 */
public class cB implements Cloneable {
	public cB() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
