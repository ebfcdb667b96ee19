package TorviRen;

/**
 * The record behind an entry of a TAR archive.
 */
public class TARFileCore implements Cloneable {
	public TARFileCore() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
