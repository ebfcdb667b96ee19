package TorviRen;

/**
 * AES key state shared by the entries of one archive. When enabled, the keys derived for one
 * entry are kept and reused by the next entry with the same password and strength, which then
 * also shares its salt. keyData, when set, supplies the salt instead of random bytes.
 */
class CipherState {
	public byte[] keyData = null;
	private boolean enabled = false;

	byte[] password;
	int strength;
	byte[] salt;
	byte[] derived;

	public void setEnabled(boolean value) {
		enabled = value;
		if (!value) {
			derived = null;
		}
	}

	public boolean isEnabled() {
		return enabled;
	}
}
