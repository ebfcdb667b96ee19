/*
 * Holds a named string setting with an enabled switch. clone returns a new instance with the same
 * three values, sharing the strings.
 */
package TorviRen;

public class Settings2 {
	public String name;
	public String value;
	public boolean enabled;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public Object clone() {
		Settings2 ret = new Settings2();
		ret.setEnabled(this.enabled);
		ret.setName(this.name);
		ret.setValue(this.value);
		return ret;
	}
}
