package TorviRen;

/**
 * The record behind an entry of a TAR archive.
 */
public class aI implements Cloneable {
	public aI() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
