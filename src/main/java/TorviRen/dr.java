package TorviRen;

/**
 * The record behind a content type of an Office document package.
 */
public class dr implements Cloneable {
	public dr() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
