package TorviRen;

/**
 * The record behind a content type of an Office document package.
 */
public class ContentTypeCore implements Cloneable {
	public ContentTypeCore() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
