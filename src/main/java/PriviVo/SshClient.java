/*
 * Runs the client side of an SSH session on top of SshTransport. Connecting opens the transport,
 * runs key exchange, then authenticates the user for the ssh-connection service. dispatchPacket
 * routes key-exchange replies by kexState to handleDhGexGroup and handleDhReply, and passes other
 * messages to the base class. The first exchange of a connection accepts and stores the server
 * host key in hostKey2, and later re-keying must present the same key. Settings arrive through
 * handleOption or setters, and events, prompts and log lines go out through two optional
 * listeners.
 */
package PriviVo;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Hashtable;

public class SshClient extends SshTransport {

    private static final byte[] ASTERISK = {42};

    /**
     * Null when the listener given does not implement ConnectionListener; the connection and
     * channel event forwarders then skip firing.
     */
    private ConnectionListener connEvents;
    /**
     * Null when the listener given does not implement CustomAuthListener; logMessage also goes
     * through it, so without it status messages are dropped.
     */
    private CustomAuthListener authEvents;

    // Client state
    private KeyStoreEntry savedHostKey = null;         // Previously known server host key
    private boolean acceptAnyServerCert = false;       // Should any server cert be trusted?
    private String serverFingerprint = "";             // Acceptable fingerprints of server host key
    private String userName = "";                      // User name to authenticate
    private String password = "";                      // User password
    /**
     * Set from the first key-exchange reply of a connection and cleared by doConnect. Every later
     * reply during re-keying is compared against it, and handleDhReply verifies server signatures
     * with it.
     */
    private KeyStoreEntry hostKey2 = null;             // Server's host key from the first key exchange
    /**
     * Value 6 makes authenticate use the custom exchange on every round; value 5 is required
     * before the GSS-API branch can be chosen.
     */
    private int authMethodType = 2;                    // Type of authentication
    private boolean useNone = true;                    // Should the "none" auth mechanism be used?
    /**
     * When true, authenticate marks each attempted method in triedAuthType so later rounds skip
     * it; when false, a method can be tried again after a partial-success failure.
     */
    private boolean doNotRepeatAuthMethods = true;     // Should an auth method be tried only once?
    private String kerberosRealm = null;               // Kerberos realm
    private boolean kerberosDelegation = true;         // Should credentials be delegated to SSH server?
    private boolean allowRejectedSignature = false;    // Should rejected auth signatures be accepted?
    private int gssapiMechanisms = 0;                  // GSSAPI mech types to use

    /**
     * The same object may fill both listener roles, and one that implements neither leaves both
     * null. The SSH version string and a preferred group size of 1024 bits are set after the base
     * constructor runs.
     */
    public SshClient(Object listener, Object config) {
        super(listener, null, config);

        if ( listener instanceof ConnectionListener ) {
            connEvents = (ConnectionListener)listener;
        }
        if ( listener instanceof CustomAuthListener ) {
            authEvents = (CustomAuthListener)listener;
        }

        setSshVersion("SSH-2.0-IP*Works! SSH Client v9.0");
        preferredGroupSize = 1024;
    }

    /**
     * A role is replaced only when the new object implements that interface, so a listener that
     * lacks one keeps the previous listener in that role instead of clearing it.
     */
    @Override
    public void setListener(Object listener) {
        ConnectionListener connection = (listener instanceof ConnectionListener)
                ? (ConnectionListener)listener : null;
        if (connection != null) {
            connEvents = connection;
        }
        CustomAuthListener custom = (listener instanceof CustomAuthListener)
                ? (CustomAuthListener)listener : null;
        if (custom != null) {
            authEvents = custom;
        }
        super.setListener(listener);
    }

    public boolean getAcceptAnyServerCert() {
        return acceptAnyServerCert;
    }

    public int getAuthMethodType() {
        return authMethodType;
    }

    public int getGssapiMechanisms() {
        return gssapiMechanisms;
    }

    public void setAcceptAnyServerCert(boolean newAcceptAnyServerCert) {
        acceptAnyServerCert = newAcceptAnyServerCert;
    }

    public void setUserName(String newUserName) {
        userName = newUserName;
    }

    public void setPassword(String newPassword) {
        password = newPassword;
    }

    public void setAuthMethodType(int newAuthMethodType) {
        authMethodType = newAuthMethodType;
    }

    public void setGssapiMechanisms(int mechs) {
        gssapiMechanisms = mechs;
    }

    /**
     * Each branch returns the current value as text when the option is read; otherwise it assigns
     * the new value and returns an empty string. Names not matched here fall through to the base
     * class. The host-key acceptance flag and the version string each accept two names.
     */
    @Override
    protected String handleOption(ConfigOption option) {
        if ( option.matches("UseNone") ) {
            if (option.isReading()) {
                return "" + useNone;
            }
            useNone = option.getBoolean();
        } else if ( option.matches("AcceptAnyServerCert") || option.matches("SSHAcceptAnyServerHostKey") ) {
            if (option.isReading()) {
                return "" + getAcceptAnyServerCert();
            }
            setAcceptAnyServerCert(option.getBoolean());
        } else if ( option.matches("SSHAcceptServerHostKeyFingerPrint") ) {
            if (option.isReading()) {
                return serverFingerprint;
            }
            // A comma-separated list of fingerprints; handleDhReply accepts the host key if any
            // entry matches the computed fingerprint, ignoring case.
            serverFingerprint = option.getString();
        } else if ( option.matches("DoNotRepeatAuthMethods") ) {
            if (option.isReading()) {
                return "" + doNotRepeatAuthMethods;
            }
            doNotRepeatAuthMethods = option.getBoolean();
        } else if ( option.matches("ClientSSHVersion") || option.matches("ClientSSHVersionString") ) {
            if (option.isReading()) {
                return getSshVersion();
            }
            setSshVersion(option.getString());
        } else if ( option.matches("KerberosRealm") ) {
            if (option.isReading()) {
                return kerberosRealm;
            }
            kerberosRealm = option.getText();
        } else if ( option.matches("KerberosDelegation") ) {
            if (option.isReading()) {
                return "" + kerberosDelegation;
            }
            kerberosDelegation = option.getBoolean();
        } else if ( option.matches("GSSAPIMechanisms") ) {
            if (option.isReading()) {
                return "" + getGssapiMechanisms();
            }
            setGssapiMechanisms(option.getInt());
        } else if ( option.matches("PreferredDHGroupBits") ) {
            if (option.isReading()) {
                return "" + preferredGroupSize;
            }
            // Clamped through SshAlgorithms.clampKeySize before it is sent as the preferred size
            // in the group-exchange request.
            preferredGroupSize = SshAlgorithms.clampKeySize(option.getInt());
        } else if ( option.matches("AllowRejectedSignature") ) {
            if (option.isReading()) {
                return "" + allowRejectedSignature;
            }
            allowRejectedSignature = option.getBoolean();
        } else if (option.matches("UpdateTerminalSize") && !option.isReading()) {
            String params = option.getString();
            String[] paramsList = StringUtil.split(params, ",");
            if (paramsList.length == 4) {
                SshChannel channel = getChannel(paramsList[0]);
                int width = (int)StringUtil.toLong(paramsList[1]);
                int height = (int)StringUtil.toLong(paramsList[2]);
                // doNotPixelMode is true only when parseFlag returns 0 for the fourth part;
                // updateTerminalSize then sends the sizes as character cells.
                boolean doNotPixelMode = parseFlag(paramsList[3], "true") == 0;
                updateTerminalSize(channel, width, height, doNotPixelMode);
            }
        } else {
            return super.handleOption(option);
        }
        return "";
    }

    /**
     * Connects to the given host and port.
     */
    public void connect(String hostAddress, int hostPort) {
        // endSession runs in the finally block whether setConnected succeeds or throws, although
        // doConnect has already called it on success.
        synchronized (lock) {
            try {
                setRemoteHost(hostAddress);
                setPort(hostPort);
                setConnected(true);
            } finally {
                endSession();
            }
        }
    }

    @Override
    public void setConnected(boolean newConnected) {
        synchronized (lock) {
            if ( newConnected ) {
                // A second connect throws instead of reusing or replacing the current session.
                if ( isConnected() ) {
                    throw new SftpException(104, "Already connected. If you want to reconnect, close the current connection first.");
                }
                try {
                    doConnect();
                } catch (Exception e) {
                    // The base connected flag is cleared before rethrowing, so a failed attempt
                    // leaves isConnected false and another connect can be tried. An SftpException
                    // is rethrown wrapped as it is; any other exception becomes code 1036 with its
                    // message appended.
                    super.setConnected(false);
                    if (e instanceof SftpException) {
                        throw new SftpException(e);
                    }

                    String message = "SSH connection failed: " + SftpException.messageOf(e);
                    throw new SftpException(e, 1036, message);
                }
            } else if ( isConnected() ) {
                // Channels are dropped before the base class closes the connection; a disconnect
                // while not connected does nothing.
                channels.clear();
                super.setConnected(false);
            }
        }
    }

    @Override
    protected void doConnect() {
        prepareSocket();
        // Cleared so that the first key exchange on this connection takes the full host-key check
        // in handleDhReply, rather than comparing against a key from an earlier connection.
        hostKey2 = null;
        super.openTransport(true, true);

        super.resetState();

        // Authentication starts only after openTransport and resetState return, and it always
        // requests the ssh-connection service.
        authenticate("ssh-connection");

        endSession();
    }

    public void disconnect() {
        setConnected(false);
    }

    /**
     * Sets the default SSH port, 22.
     */
    @Override
    protected void init() {
        setPort(22);
    }

    /**
     * Delegates to findCommonAlgorithm with the client list passed first.
     */
    @Override
    protected String chooseAlgorithm(String[] clientList, String[] serverList) {
        return findCommonAlgorithm(clientList, serverList);
    }

    /** {@inheritDoc} */
    @Override
    public void onLocalDhPublicValue(BigInteger value) {
        // The only place in this class that assigns dhPublicValue, which handleDhGexGroup later
        // sends.
        dhPublicValue = value;
    }

    public void setPeerDhPublicValue(BigInteger remoteDhPublicValue) {
        this.remoteDhPublicValue = remoteDhPublicValue;
    }

    /** {@inheritDoc} */
    @Override
    public void initExchange() {
        // Diffie-Hellman shared secret K = f^x mod p: f is the server's value stored by
        // setPeerDhPublicValue, x is the private value and p is the prime. remoteDhPublicValue
        // must therefore be set before this runs.
        sharedSecret = remoteDhPublicValue.modPow(dhPrivateValue, dhPrime);
    }

    /** {@inheritDoc} */
    @Override
    public void writeVersion(String localVersion) {
        this.localVersion = localVersion;
    }

    /** {@inheritDoc} */
    @Override
    public void writeLine(String remoteVersion) {
        this.remoteVersion = remoteVersion;
    }

    /** {@inheritDoc} */
    @Override
    public void onLocalKexInit(byte[] kexInit) {
        this.localKexInit = kexInit;
    }

    /** {@inheritDoc} */
    @Override
    public void onRemoteKexInit(byte[] kexInit) {
        this.remoteKexInit = kexInit;
    }

    /**
     * Overridden from SshTransport.
     */
    @Override
    protected void processKexInit(SftpPacket pkt) {
        // clientKexAlgorithm, which picks the branch below, is read only after the base class has
        // processed the server's packet.
        super.processKexInit(pkt);
        if ( SshAlgorithms.isGroupExchange(clientKexAlgorithm) ) {
            // Group exchange first asks the server for a group; the private and public values are
            // made only when handleDhGexGroup receives it.
            sendGroupKexInit();
        } else {
            initKeyExchange();
            logMessage("Sending Diffie-Hellman key exchange initialization request.");
            // Message 30 is SSH_MSG_KEXDH_INIT and carries our public value e as an mpint.
            // toByteArray is two's complement, so a value whose top bit is set gets a leading zero
            // byte and stays positive.
            SftpPacket sshPkt = newPacket((byte) 30);
            sshPkt.writeBytes(getLocalDhPublicValue().toByteArray());
            sendPacket(sshPkt, true);
        }
    }

    protected void sendGroupKexInit() {
        logMessage("Sending Diffie-Hellman Group key exchange initialization request.");
        // Message 34 is SSH_MSG_KEX_DH_GEX_REQUEST and carries the minimum, preferred and maximum
        // group sizes in bits. With the default preference this asks for 1024, 1024 and 8192.
        SftpPacket sshPkt = newPacket((byte) 34);
        sshPkt.writeInt(1024);
        sshPkt.writeInt(preferredGroupSize);
        sshPkt.writeInt(8192);
        sendPacket(sshPkt, true);
    }

    /**
     * Handles the SSH_MSG_KEX_DH_GEX_GROUP message.
     */
    protected void handleDhGexGroup(SftpPacket pkt) {
        int dhKeySize;

        // The prime p and generator g are read as unsigned magnitudes (signum 1), so a leading
        // zero byte in the mpint does not change the value.
        dhPrime = new BigInteger(1, pkt.readBytes());
        dhGenerator = new BigInteger(1, pkt.readBytes());

        // The bit length of the server's prime sizes the private value below: a 2048-bit prime
        // gives 2048 / 8 = 256 random bytes.
        dhKeySize = dhPrime.bitLength();
        try {
            // Only the SHA-256 group-exchange variant selects SHA-256 for the exchange hash; every
            // other group-exchange name falls back to SHA-1.
            if(clientKexAlgorithm.equals(SshAlgorithms.KEX_GROUP_EXCHANGE_SHA256)){
                exchangeHashAlgorithm = CryptoUtil.getHash("SHA256");
            } else{
                exchangeHashAlgorithm = CryptoUtil.getHash("SHA1");
            }
        } catch (ProtocolException e) {
            String message = "Cannot set diffie-hellman group: " + SftpException.messageOf(e);
            throw new SftpException(1034, message);
        }

        setDhPrivateValue(new BigInteger(CryptoUtil.randomBytes(dhKeySize / 8)));

        logMessage("Sending Diffie-Hellman group exchange init message. Server selected safe prime with order of " + dhKeySize + " bits.");

        // Message 32 is SSH_MSG_KEX_DH_GEX_INIT; dhPublicValue is sent as it stands at this point.
        SftpPacket sshPkt = newPacket((byte) 32);
        sshPkt.writeBytes(dhPublicValue.toByteArray());
        sendPacket(sshPkt, true);
    }

    /**
     * Handles the server's Diffie-Hellman key exchange reply.
     */
    protected void handleDhReply(SftpPacket pkt) {

        logMessage("Verifying server's Diffie-Hellman key exchange response.");

        // The reply fields are read in their fixed order: the host key blob, then the server
        // public value f, then the signature.
        byte[] remoteHostKeyBlob = pkt.readBytes();
        setServerHostKeyBlob(remoteHostKeyBlob);

        boolean acceptKey;

        // hostKey2 is null only on the first exchange after doConnect; replies from later
        // re-keying take the else branch.
        if(hostKey2 == null) {
            acceptKey = false;
            
            hostKey2 = new KeyStoreEntry(10, remoteHostKeyBlob, "", "");

            // A one-element array lets the listener behind notifyServerAuthentication change the
            // decision in place.
            final boolean [] accept = {acceptAnyServerCert};

            // When a saved key exists and both keys decode, their equality replaces the
            // acceptAnyServerCert default. A mismatching saved key therefore starts the decision
            // at false, even when any key would otherwise be accepted.
            if (savedHostKey != null) {
            	PublicKey key1 = savedHostKey.getPublicKey();
            	PublicKey key2 = hostKey2.getPublicKey();
            	
            	if (key1 != null && key2 != null) {
            		accept[0] = key1.equals(key2);
            	}
            }
            
            // The folded bytes are read two at a time as characters and joined with colons; for
            // example, the bytes for 'a', '1', 'b', '2' give "a1:b2".
            byte[] fp = StringUtil.foldBytes(8, StringUtil.foldBytes(6, remoteHostKeyBlob));

            String fingerPrint = "";
            for (int i = 0; i < fp.length;) {
                fingerPrint = fingerPrint + (char) fp[i++];
                fingerPrint = fingerPrint + (char) fp[i++];
                if (i < fp.length) {
                    fingerPrint = fingerPrint + ":";
                }
            }

            // Fingerprint matches are ORed in: any entry equal to the computed fingerprint,
            // ignoring case, turns acceptance on, but no entry can turn it off.
            if (serverFingerprint != null) {
                if (serverFingerprint.length() > 0) {
                    String[] fingerprints = StringUtil.splitOptions(serverFingerprint, ",", true, false);
                    for (int i = 0; fingerprints != null && i < fingerprints.length; i++) {
                        accept[0] |= fingerPrint.equalsIgnoreCase(fingerprints[i]);
                    }
                }
            }

            // The listener sees the blob, the fingerprint, the algorithm and the tentative
            // decision, and has the final word; a false result aborts the exchange with code 1030.
            notifyServerAuthentication (remoteHostKeyBlob, fingerPrint, this.serverHostKeyAlgorithm, accept);
            acceptKey = accept[0];
            if (!acceptKey) {
                throw new SftpException(1030, "Server's host key has been rejected by user.");
            }
        } else {
            acceptKey = true;
            logMessage("Verifying that server's host key matches original.");

            // On re-keying, the new blob must decode to a key equal to the first one; a key that
            // fails to decode on either side counts as a mismatch.
            KeyStoreEntry remoteHostKey = new KeyStoreEntry(10, remoteHostKeyBlob, "",  "");
            PublicKey key1 = remoteHostKey.getPublicKey();
            PublicKey key2 = hostKey2.getPublicKey();
            if (key1 == null || key2 == null || key1.equals(key2) != true) {
                acceptKey = false;
            }
            if (!acceptKey) {
                throw new SftpException(1030, "Server's host key was different during key renegotiation.");
            }

            logMessage("Verified server's host key matched original.");
        }

        // Get server's DH public value
        BigInteger serverDhPublicValue = new BigInteger(1, pkt.readBytes());
        // The peer value is stored before computeExchangeHash runs below.
        setPeerDhPublicValue(serverDhPublicValue);

        // Get the signature
        byte[] signature = pkt.readBytes();

        computeExchangeHash();
        // The signature is checked over the exchange hash just computed, using hostKey2, which is
        // either the key just accepted or one proven equal to it. When
        // sendLocalKeysAfterRemoteKeys is set, our new-keys message is not sent here.
        if (!verifySignature(hostKey2, serverHostKeyAlgorithm, signature, getExchangeHash())) {
            throw new SftpException(1031, "Cannot verify server host key.");
        }

        logMessage("Diffie-Hellman key exchange complete. Calculating key sets.");

        // Calculate keys
        deriveKeys();

        // Send our new keys now unless they are to follow the server's
        if (!sendLocalKeysAfterRemoteKeys) {
            onKeysSent();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onKeysSent() {
        logMessage("Sending new key packet to server. Setting client keys.");

        // Announce the new keys, then enable them
        SftpPacket pkt = newPacket((byte) 21);
        // Message 21 is SSH_MSG_NEWKEYS. It is sent before initOutboundKeys switches keys, so the
        // server receives it under the old keys and knows that everything after it uses the new
        // ones.
        sendPacket(pkt, true);
        initOutboundKeys(clientCipher, clientIv,  clientEncryptionKey, clientMac, clientMacKey, clientCompression);
    }

    /** {@inheritDoc} */
    @Override
    protected void onKeysReceived() throws SftpException {
        logMessage("Received new key packet from server. Setting server keys.");
        // Only the inbound keys change here; the outbound keys change separately in onKeysSent.
        super.initInboundKeys(serverCipher, serverIv, serverEncryptionKey,  serverMac,serverMacKey, serverCompression );
    }

    /**
     * Handles user authentication.
     * @param service name of the service to authenticate for
     */
    protected void authenticate(String service) {
        // Open up the authentication service
        requestService("ssh-userauth");

        logMessage("Authenticating user for service \"" + service + "\".");

        // When useNone is set, the first request uses the none method, and its reply gives either
        // success or the list of methods the server accepts, which drives the loop below.
        // Otherwise an empty method name and a false flag are written.
        SftpPacket pkt = newPacket((byte) 50);
        pkt.writeEncoded(userName, "UTF8");
        pkt.writeEncoded(service, "US-ASCII");

        if (useNone) {
            pkt.writeEncoded("none", "US-ASCII");
        } else {
            pkt.writeString("");
            pkt.writeBool(false);
        }

        logMessage("Requesting user's authentication mechanism list from SSH host.");

        SftpPacket resp = sendAndWait(pkt, new byte[]{});

        String validMechs;

        // Any reply other than SSH_MSG_USERAUTH_SUCCESS (52) is read as starting with the method
        // name-list, as SSH_MSG_USERAUTH_FAILURE does.
        if ( messageType(resp) != 52 ) {
            validMechs = resp.readString();
        } else {
            validMechs = "";
        }

        // Keep trying auth mechanisms until the server reports success
        boolean[] triedAuthType = new boolean[7];
        // Indexed by method: 2 is password, 3 is public key, 4 is keyboard-interactive and 5 is
        // GSS-API. An entry is set only when doNotRepeatAuthMethods is true.
        triedAuthType[0] = true;
        String[] validAuthMechs;
        String authMethodName;

        // Each round tries one method, picked in a fixed order: custom, public key, GSS-API,
        // password, then keyboard-interactive. The first method whose conditions hold is used.
        // Rounds end on success, or throw on a failure without partial success.
        while ( messageType(resp) != 52 ) {
            validAuthMechs = StringUtil.split(validMechs, ",");
            authMethodName = "Anonymous";
            pkt = newPacket((byte) 50);
            pkt.writeEncoded(userName, "UTF8");
            pkt.writeEncoded(service, "US-ASCII");

            attempt: {
                // Custom authentication is chosen by configuration alone, before the server's
                // method list is consulted.
                if (getAuthMethodType() == 6) {
                    logMessage("Attempting custom authentication.");

                    // Prompt and respond until the server accepts or rejects
                    do {
                        // The listener receives the rest of the last reply as text and may replace
                        // parms[0], which is sent back as a blob. This repeats until a success
                        // breaks out of the labelled block or a failure (51) ends the inner loop.
                        String [] parms = { bytesToString(resp.readRemainder()) };
                        notifyCustomAuth(parms);

                        SftpPacket customPkt = new SftpPacket();
                        customPkt.writeInt(0);
                        customPkt.writeByte(0);
                        customPkt.writeBlob(stringToBytes(parms[0]));
                        resp = sendAndWait(customPkt, customAuthData);
                        if (messageType(resp) == 52) {
                            break attempt;
                        }
                    } while (messageType(resp) != 51);
                    authMethodName = "Anonymous";
                } else if (StringUtil.contains(validAuthMechs, "publickey")
                        && getHostKeyType() != 0
                        && !triedAuthType[3]) {
                    authMethodName = "Public key";
                    logMessage("Attempting public key authentication.");

                    byte[] keyBlob = encodeHostKey();
                    String algorithmName;

                    // Only host key type 1 gets an algorithm name (ssh-rsa); every other type
                    // sends an empty name.
                    if (getHostKeyType() == 1) {
                        algorithmName = "ssh-rsa";
                    } else {
                        algorithmName = "";
                    }
                    pkt.writeEncoded("publickey", "US-ASCII");
                    // The first public-key request sets the signature flag to false, asking only
                    // whether the server would accept this key.
                    pkt.writeBool(false);
                    pkt.writeString(algorithmName);
                    pkt.writeBytes(keyBlob);

                    resp = sendAndWait(pkt, new byte[]{});
                    // Message 60 here is SSH_MSG_USERAUTH_PK_OK; only then is the same request
                    // resent with the flag set to true and a signature.
                    if (messageType(resp) == 60) {
                        // Send the signed request
                        pkt = newPacket((byte) 50);
                        pkt.writeEncoded(userName, "UTF8");
                        pkt.writeEncoded(service, "US-ASCII");
                        pkt.writeEncoded("publickey", "US-ASCII");
                        pkt.writeBool(true);
                        pkt.writeString(algorithmName);
                        pkt.writeBytes(keyBlob);

                        // The signed data is the session identifier followed by this request's
                        // payload from offset 5, and signData adds the signature to pkt.
                        SftpPacket sig = new SftpPacket();
                        sig.writeBytes(getSessionId());
                        sig.writeBlob(pkt.payloadFrom(5));

                        signData(pkt, sig.readRemainder());

                        resp = sendAndWait(pkt, new byte[]{});
                        if ((messageType(resp) == 51) && allowRejectedSignature) {
                            resp = newPacket((byte) 52);
                        }
                    }
                    // With doNotRepeatAuthMethods set, the key is marked as tried whether or not
                    // the server accepted it.
                    if (doNotRepeatAuthMethods) {
                        triedAuthType[3] = true;
                    }
                } else if (gssapiEnabled
                        && StringUtil.contains(validAuthMechs, "gssapi-with-mic")
                        && getAuthMethodType() == 5
                        && !triedAuthType[5]) {
                    authMethodName = "";
                    logMessage("Attempting GSS-API with MIC authentication.");
                    pkt.writeEncoded("gssapi-with-mic", "US-ASCII");
                    if (doNotRepeatAuthMethods) {
                        triedAuthType[5] = true;
                        authMethodName = "";
                    }
                } else if (StringUtil.contains(validAuthMechs, "password")
                        && password != null
                        && password.length() > 0
                        && !triedAuthType[2]) {
                    // This branch is reached only for a non-empty password, so an empty one lets
                    // the loop fall through to keyboard-interactive.
                    authMethodName = "Password";
                    logMessage("Attempting password authentication.");

                    pkt.writeEncoded("password", "US-ASCII");
                    pkt.writeBool(false);
                    pkt.writeEncoded(password, "UTF8");

                    resp = sendAndWait(pkt, new byte[]{});
                    // Message 60 in reply to a password request is
                    // SSH_MSG_USERAUTH_PASSWD_CHANGEREQ. The keyboard-interactive callback
                    // supplies the new password, and a null answer becomes an empty string.
                    if (messageType(resp) == 60) {
                        logMessage("SSHHost has requested that the user change their password.");

                        // Server requested a change of the user's password.
                        String [] values = {""};
                        notifyKeyboardInteractive("", "Please enter a new password.", "New password: ", values, true);
                        values[0] = values[0] == null ? "" : values[0];

                        logMessage("Requesting new user password.");

                        pkt = newPacket((byte) 50);
                        pkt.writeEncoded(userName, "UTF8");
                        pkt.writeEncoded(service, "US-ASCII");
                        pkt.writeEncoded("password", "US-ASCII");
                        // The change request sets the flag to true and carries the old password
                        // followed by the new one.
                        pkt.writeBool(true);
                        pkt.writeEncoded(password, "UTF8");
                        pkt.writeEncoded(values[0], "UTF8");
                        resp = sendAndWait(pkt, new byte[]{});
                        // The stored password is replaced by the new one only when the server does
                        // not answer with a failure.
                        if ( messageType(resp) != 51 ) {
                            password = values[0];
                        }
                    }
                    if (doNotRepeatAuthMethods) {
                        triedAuthType[2] = true;
                    }
                } else {
                    // Keyboard-interactive is the last choice. If the server does not offer it, or
                    // it was already tried, no method is left and authentication fails with code
                    // 1032, listing what the server allows.
                    if (!StringUtil.contains(validAuthMechs, "keyboard-interactive") || triedAuthType[4]) {
                        throw new SftpException(1032, "Cannot authenticate with provided credentials. The following authentication methods are available for this user: " + validMechs + ".");
                    }
                    authMethodName = "Keyboard-Interactive";
                    logMessage("Attempting keyboard-interactive authentication.");

                    // Request keyboard-interactive authentication challenge
                    pkt.writeEncoded("keyboard-interactive", "US-ASCII");
                    // Writes an empty language tag and an empty submethods list.
                    pkt.writeString("");
                    pkt.writeString("");
                    // Replies of type 60 here are SSH_MSG_USERAUTH_INFO_REQUEST, and the server
                    // may send several in a row. Each one is answered with
                    // SSH_MSG_USERAUTH_INFO_RESPONSE (61), holding one string per prompt.
                    resp = sendAndWait(pkt, new byte[]{});

                    // Prompt and respond for as many times as the server indicates
                    while ( messageType(resp) == 60 ) {
                        // Parse request
                        String name = resp.readString();
                        String instruction = resp.readString();

                        // Unused language ID
                        resp.readString();

                        // Number of prompts
                        int numberOfPrompts = resp.readInt();

                        // Call keyboard-interactive event to respond
                        String[] resps = { "" };
                        pkt = newPacket((byte) 61);
                        pkt.writeInt(numberOfPrompts);

                        // With no prompts, the listener is still told the name and instruction
                        // once, and the response holds only the zero count.
                        if (numberOfPrompts == 0) {
                            notifyKeyboardInteractive(name, instruction, "", resps, false);
                        } else {
                            for (int i = 0; i < numberOfPrompts; i++) {
                                String promptText = resp.readString();
                                boolean promptEcho = resp.readBool();
                                // The same resps slot serves every prompt and is not cleared
                                // between them, so a listener that leaves it unchanged sends the
                                // previous answer again. For example, with two prompts where the
                                // first is answered "a" and the second is left untouched, both
                                // responses are "a".
                                notifyKeyboardInteractive(name, instruction, promptText, resps, promptEcho);
                                resps[0] = resps[0] == null ? "" : resps[0];
                                pkt.writeString(resps[0]);
                            }
                        }
                        resp = sendAndWait(pkt, new byte[]{});
                    }
                    if (doNotRepeatAuthMethods) {
                        triedAuthType[4] = true;
                    }
                }
            }

            // A failure refreshes the method list for the next round. When its partial-success
            // flag is false, authentication stops with code 1032; when it is true, the loop
            // continues with the methods now listed.
            if ( messageType(resp) == 51 ) {
                validMechs = resp.readString();
                if (!resp.readBool()) {
                    throw new SftpException(1032, authMethodName + " authentication failed. The following authentication methods are available for this user: " + validMechs + ".");
                }
            }

            // Logged after every round that did not throw, including a partial success that keeps
            // the loop running.
            logMessage(authMethodName + " authentication succeeded.");

        }

        // initCompression runs only when serverCompression is the empty string.
        if ( serverCompression.equals("") ) {
            initCompression();
        }

        logMessage("Successfully authenticated user for service \"" + service + "\".");
    }

    /**
     * Sends a window-change channel request with want-reply false, so no reply is awaited. When
     * doNotPixelMode is true, the values fill the character columns and rows and the pixel fields
     * are 0; otherwise the character fields are 0. For example, 80 by 24 gives 80, 24, 0, 0 in the
     * first case and 0, 0, 80, 24 in the second.
     */
    protected void updateTerminalSize(SshChannel channel, int width, int height, boolean doNotPixelMode) {
        int channelNumber = channel.getChannelNumber();
        logMessage("Attempting to update terminal size for channel [" + channelNumber + "].");

        SftpPacket pkt = newPacket((byte) 98);
        pkt.writeInt(channel.getRecipientId());
        pkt.writeString("window-change");
        pkt.writeBool(false);

        // w, h, pixw, pixh
        pkt.writeInt(!doNotPixelMode ? 0 : width);
        pkt.writeInt(!doNotPixelMode ? 0 : height);
        pkt.writeInt(doNotPixelMode ? 0 : width);
        pkt.writeInt(doNotPixelMode ? 0 : height);

        sendPacket(pkt);

        logMessage("Successfully update terminal size for channel [" + channelNumber + "].");
    }

    protected void startService(SshChannel channel, String service, String parms) throws SftpException {
        String serviceName;

        // For a subsystem with parameters, the logged name puts the parameters first, so parms
        // "sftp" gives "sftp subsystem"; any other service logs only its own name.
        if (service.equalsIgnoreCase("subsystem") && (parms != null) && (parms.length() > 0)) {
            serviceName = parms + " ";
        } else {
            serviceName = "";
        }
        serviceName += service;

        int channelNumber = channel.getChannelNumber();
        logMessage("Attempting to start service \"" + serviceName + "\" on channel [" + channelNumber + "].");

        SftpPacket chanPkt = newPacket((byte) 98);
        chanPkt.writeInt(channel.getRecipientId());
        chanPkt.writeString(service);
        // want-reply is true so that the server's answer can be checked below.
        chanPkt.writeBool(true);

        // Parameters are sent in the configured charset for any service, not only subsystems, and
        // are left out when null or empty.
        if ((parms != null) && (parms.length() > 0)) {
            chanPkt.writeEncoded(parms, getCharset());
        }

        SftpPacket resp = sendAndWait(chanPkt, new byte[]{});
        // Message 100 is SSH_MSG_CHANNEL_FAILURE; any other reply is taken as success.
        if ( messageType(resp) == 100 ) {
            throw new SftpException(1033, "Channel request failed: could not start \"" + serviceName + "\".");
        }
        logMessage("Successfully started service \"" + serviceName + "\" on channel [" + channelNumber + "].");

    }

    /** {@inheritDoc} */
    @Override
    protected boolean dispatchPacket(SftpPacket pkt) {
        boolean handled = true;

        // Until kexState reaches 4, every packet goes through the key-exchange dispatcher, which
        // passes messages it does not handle on to the base class.
        if(kexState != 4){
            handled = dispatchKexMessage(pkt);
        } else {
            switch(messageType(pkt)){
                // SSH_MSG_USERAUTH_BANNER text is only logged, not raised through a separate
                // event.
                case 53:
                    logMessage("Userauth banner: " + pkt.readEncoded("UTF8"));
                    break;
                case 64:
                    // Message 64 is reported as an error built from two integers and a UTF-8 text,
                    // in the form "(2.0) text".
                    onError(1032, "(" + pkt.readInt() + "." + pkt.readInt() + ") " + pkt.readEncoded("UTF8"));
                    break;
                default:
                    handled = super.dispatchPacket(pkt);
            }
        }
        return handled;
    }

    private boolean dispatchKexMessage(SftpPacket packet) {
        boolean result = true;
        // The same number means different things per algorithm: 31 is SSH_MSG_KEX_DH_GEX_GROUP in
        // group exchange but SSH_MSG_KEXDH_REPLY otherwise. Group exchange moves kexState from 1
        // to 2 on the group and from 2 to 3 on the reply, while plain exchange moves from 1 to 3
        // on the reply. A message in the wrong state throws code 13003.
        if(SshAlgorithms.isGroupExchange(clientKexAlgorithm)){
            switch (messageType(packet)) {
                case 33:
                    if (kexState != 2) {
                        throw new SftpException(13003, "Received unexpected message SSH_MSG_KEX_DH_GEX_REPLY from server.");
                    }
                    // kexState is advanced only after the handler returns, so a handler that
                    // throws leaves the state unchanged.
                    handleDhReply(packet);
                    kexState = 3;
                    break;
                case 31:
                    if (kexState != 1) {
                        throw new SftpException(13003, "Received unexpected message SSH_MSG_KEX_DH_GEX_GROUP from server.");
                    }
                    handleDhGexGroup(packet);
                    kexState = 2;
                    break;
                default:
                    result = super.dispatchPacket(packet);
            }
        } else {
            switch (messageType(packet)) {
                case 31:
                    if (kexState != 1) {
                        throw new SftpException(13003, "Received unexpected message SSH_MSG_KEXDH_REPLY from server.");
                    }
                    handleDhReply(packet);
                    kexState = 3;
                    break;
                default:
                    result = super.dispatchPacket(packet);
            }
        }
        return result;
    }

    @Override
    public void onConnected(int statusCode, String description) {
        if ( connEvents != null ) {
            connEvents.fireConnected(statusCode, description);
        }
    }

    @Override
    public void onConnectionStatus(String host, int port, String statusMessage, String category) {
        if ( connEvents != null ) {
            // The category is not passed on to the listener.
            connEvents.fireConnectionStatus(host, port, statusMessage);
        }
    }

    @Override
    public void onDisconnected(int statusCode, String description) {
        if ( connEvents != null ) {
            connEvents.fireDisconnected(statusCode, description);
        }

        // Channels are removed from the table after the listener has been told of the disconnect,
        // and this happens even when no connection listener is set.
        Hashtable list = getChannels();
        Cursor2 e = ChannelRegistry.cursorOf(list);
        while (e.hasNext()) {
            list.remove((String)e.current());
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if ( connEvents != null ) {
            connEvents.fireError(errorCode, errorMessage);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onChannelReady(SshChannel channel) {
        if ( connEvents != null ) {
            connEvents.fireSSHChannelOpened("" + channel.getChannelNumber());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onChannelClosed(SshChannel channel) {
        if ( connEvents != null ) {
            connEvents.fireSSHChannelClosed("" + channel.getChannelNumber());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onChannelEof(SshChannel channel) {
        if ( connEvents != null ) {
            connEvents.fireSSHChannelEOF("" + channel.getChannelNumber());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onChannelData(SshChannel channel, SftpPacket readBuffer) {
        if ( connEvents != null ) {
            // channel.getId() is passed here, while the open, close and EOF events pass
            // getChannelNumber() as text.
            connEvents.fireSSHChannelData(channel.getId(), readBuffer.readBytes());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void checkChannelRequest(SshChannel channel, String requestType, SftpPacket readBuffer, boolean [] accept) {
        // accept is passed through so the listener can change it; without a connection listener it
        // keeps the caller's value.
        if ( connEvents != null ) {
            connEvents.fireSSHChannelRequest(channel.getId(), requestType, readBuffer.readRemainder(), accept);
        }
    }

    @Override
    protected void onChannelRequest(SshChannel channel, String service, SftpPacket readBuffer) {
        if ( connEvents != null ) {
            connEvents.fireSSHChannelRequested(channel.getId(), service, readBuffer.readRemainder());
        }
    }

    protected void notifyCustomAuth(String[] parms) {
        if ( authEvents != null ) {
            authEvents.fireSSHCustomAuth(parms);
        }
    }

    protected void notifyServerAuthentication(byte[] serverHostKey, String fp, String curServerHostKeyAlgorithm, boolean [] accept) {
        if ( authEvents != null ) {
            authEvents.fireSSHServerAuthentication(serverHostKey, fp, curServerHostKeyAlgorithm, accept);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void logMessage(String message) {
        // Status messages go to the authentication listener, not the connection listener, and are
        // dropped when it is absent.
        if (authEvents != null) {
            authEvents.fireSSHStatus(message);
        }
    }

    /**
     * Answers come back in resps; without a listener the array keeps its values, which the callers
     * then send.
     */
    protected void notifyKeyboardInteractive(String name, String instructions, String prompt, String[] resps, boolean echo) {
        if ( authEvents != null ) {
            authEvents.fireSSHKeyboardInteractive(name, instructions, prompt, resps, echo);
        }
    }

    @Override
    protected void onNewChannel(String channelId, String channelType, byte[] data, boolean[] accept) {
        if ( connEvents != null ) {
            connEvents.fireSSHChannelOpenRequest(channelId, channelType, data, accept);
        }
    }

}
