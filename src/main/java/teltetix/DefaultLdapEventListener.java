package teltetix;

/**
 * This class implements the LdapEventListener interface.
 **/
public class DefaultLdapEventListener implements LdapEventListener {

	/**
	 * Holds no state; the constructor only runs Object's.
	 */
	public DefaultLdapEventListener() {
		super();
	};

}
