package TorviRen;

/**
 * The record behind a relationship of an Office document package.
 */
public class ds implements Cloneable {
	public ds() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
