package TorviRen;

/**
 * The record behind a property of an Office document package.
 */
public class ea implements Cloneable {
	public ea() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
