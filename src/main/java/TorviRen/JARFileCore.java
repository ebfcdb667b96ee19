package TorviRen;

/**
 * The record behind an entry of a JAR archive.
 */
public class JARFileCore implements Cloneable {
	public JARFileCore() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
