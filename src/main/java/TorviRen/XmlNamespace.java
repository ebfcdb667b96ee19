/*
 * Holds a namespace URI and prefix and renders them as an xmlns attribute. Equality against a
 * String comes down, in both branches, to comparing that string with the URI; any other object
 * goes to the base class.
 */
package TorviRen;

public class XmlNamespace extends XmlAttributeBase {

	private String uri;
	private String prefix;

	public XmlNamespace() {
		this("", "");
	}

	public XmlNamespace(String uri, String prefix) {
		this.uri = uri;
		this.prefix = prefix;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( obj instanceof String ) {
			String d = ( String ) obj;
			if ( d.indexOf( ":" ) > 0 ) {
				return ( prefix + ":" + d ).equals( prefix + ":" + uri );
			} else {
				return d.equals( uri );
			}
		} else {
			return super.equals( obj );
		}  
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("xmlns");
		// A prefix of xmlns yields a bare xmlns="uri"; prefix a with URI u yields xmlns:a="u".
		if (prefix.equals("xmlns") == false) {
			sb.append(":" + prefix);
		}
		sb.append("=\"" + uri + "\"");
		return sb.toString();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
