/*
 * Holds four strings and a flag. clone builds a new instance and copies every field, sharing the
 * String references.
 */
package TorviRen;

public class ServerInfo {
	private String first;
	private String second;
	private String third;
	private String fourth;
	private boolean flag;

	public void setFirst(String first) {
		this.first = first;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public void setThird(String third) {
		this.third = third;
	}

	public void setFourth(String fourth) {
		this.fourth = fourth;
	}

	@Override
	public Object clone() {
		ServerInfo ret = new ServerInfo();
		ret.setFirst(this.first);
		ret.setSecond(this.second);
		ret.setThird(this.third);
		ret.setFourth(this.fourth);
		// flag has no setter, so it is copied by direct field access.
		ret.flag = this.flag;
		return ret;
	}
}
