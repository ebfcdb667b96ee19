package TorviRen;

/**
 * The record behind a property of an Office document package.
 */
public class PackagePropertyCore implements Cloneable {
	public PackagePropertyCore() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
