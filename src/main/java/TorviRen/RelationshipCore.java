package TorviRen;

/**
 * The record behind a relationship of an Office document package.
 */
public class RelationshipCore implements Cloneable {
	public RelationshipCore() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
