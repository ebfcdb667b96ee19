/*
 * Holds the settings of one SSH session: host and credentials, key details (fingerprint, comment,
 * algorithm, size, data), names for cipher, MAC, compression, key exchange and public key
 * algorithms, a banner, an enabled flag and a list of entries. String fields start empty, size
 * starts at 0 and enabled at false. Because the constructor is package-private, only code in this
 * package can create instances.
 */
package PriviVo;

import java.util.Vector;

public class SshSessionConfig {
	/**
	 * Until setData runs, every instance refers to this same Constants array, and getData hands it
	 * out directly.
	 */
	private byte[] data = Constants.DEFAULT_BYTES;
	private int size = 0;
	private String host = "";
	private String user = "";
	private String password = "";
	private String passphrase = "";
	private String fingerprint = "";
	private String comment = "";
	private String algorithm = "";
	private String cipher = "";
	private String mac = "";
	private String compression = "";
	private String kexAlgorithm = "";
	private String publicKeyAlgorithm = "";
	private String banner = "";
	private boolean enabled = false;
	/**
	 * A raw Vector. setEntries replaces it with the caller's own Vector object, so later changes
	 * the caller makes to that Vector show through here.
	 */
	private Vector entries = new Vector();
	
	SshSessionConfig() {}
	
	public byte[] getData() {
		// Returns the stored array itself, so a caller that modifies it changes this object's
		// data.
		return data;
	}
	
	public void setData(byte[] data) {
		// Stores the result of Utils.copyOf on the argument, not the argument reference.
		this.data = Utils.copyOf(data);
	}
	
	public void setHost(String value) {
		this.host = value;
	}
	
	public void setUser(String value) {
		this.user = value;
	}
	
	public void setEntries(Vector value) {
		this.entries = value;
	}
	
	public void setPassword(String value) {
		this.password = value;
	}
	
	public String getPassphrase() {
		return passphrase;
	}
	
	public void setPassphrase(String value) {
		this.passphrase = value;
	}
	
	public String getFingerprint() {
		return this.fingerprint;
	}
	
	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getAlgorithm() {
		return algorithm;
	}
	
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	
	public String getCipher() {
		return cipher;
	}
	
	public void setCipher(String cipher) {
		this.cipher = cipher;
	}
	
	public String getMac() {
		return mac;
	}
	
	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setCompression(String compression) {
		this.compression = compression;
	}

	public void setKexAlgorithm(String kexAlgorithm) {
		this.kexAlgorithm = kexAlgorithm;
	}
	
	public void setBanner(String banner) {
		this.banner = banner;
	}

	public void setPublicKeyAlgorithm(String publicKeyAlgorithm) {
		this.publicKeyAlgorithm = publicKeyAlgorithm;
	}
	
	public void setEnabled(boolean value) {
		this.enabled = value;
	}
}
