package TorviRen;

/**
 * The record behind an entry of a 7-Zip archive.
 */
public class SevenZipFileCore implements Cloneable {
	public SevenZipFileCore() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
