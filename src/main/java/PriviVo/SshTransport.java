/*
 * Runs the SSH binary packet layer over a socket: version exchange, algorithm negotiation,
 * Diffie-Hellman key derivation, per-direction encryption, MAC and zlib compression, and channel
 * multiplexing. Outbound messages go through sendPacket, which compresses, pads, MACs, encrypts
 * and writes each packet. Inbound bytes arrive through processInput, which reassembles, decrypts,
 * verifies and inflates them and hands each packet to dispatchPacket; packets it does not handle
 * go to a queue that receivePacket and waitForPacket consume. Threads coordinate through the
 * inherited lock object, sleeping in awaitEvent and woken by ChannelRegistry.wakeAll, while the
 * writing, reading and kexState fields decide who may proceed. resetState starts a session: it
 * clears all session state, exchanges version lines and blocks in keyExchange until kexState
 * reaches 4, after which ordinary packets may be sent.
 */
package PriviVo;

import java.math.BigInteger;
import java.net.Socket;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Subclasses supply the role-specific parts through the abstract hooks at the end: algorithm
 * choice, key installation on NEWKEYS, the exchange hash inputs and the channel callbacks.
 * dispatchPacket accepts NEWKEYS only at kexState 3, a value nothing in this class assigns, so
 * subclass handling of the Diffie-Hellman messages is what moves the exchange forward from 1.
 */
abstract class SshTransport extends SshBase {
    /// <summary>
    /// Zlib header bytes written ahead of the first compressed packet.
    /// </summary>
    private static final byte[] ZLIB_HEADER = {(byte)'x', (byte)'\u009c'};

    /// <summary>
    /// Matches a version string.
    /// </summary>
    private static VersionPattern versionPattern = new VersionPattern(
        "SSH-(1.99|2.0)-(.*)",
        4);

    /**
     * Holds inbound packets that dispatchPacket returned false for, oldest first; receivePacket
     * takes them from the front and drainPacketQueue replays them once NEWKEYS arrives. resetState
     * clears it.
     */
    private Vector packetQueue = new Vector();
    /// <summary>
    /// When <c>true</c>, a failure to parse the SSH version string will cause the connection
    /// to be disconnected.
    /// </summary>
    protected boolean failOnBadSshVersion = true;

    /// <summary>
    /// Local SSH version string.
    /// </summary>
    protected String sshVersion = null;

    /// <summary>
    /// Name key exchange algorithm to use.
    /// </summary>
    protected String clientKexAlgorithm = "";

    /// <summary>
    /// Server public key algorithm to use
    /// </summary>
    protected String serverHostKeyAlgorithm = "";

    /// <summary>
    /// Local version string used in the exchange hash.
    /// </summary>
    protected String localVersion = "";

    /// <summary>
    /// Remote version string used in the exchange hash.
    /// </summary>
    protected String remoteVersion = "";

    /// <summary>
    /// Holds the collection of open channels.
    /// </summary>
    protected Hashtable channels = new Hashtable();

    /// <summary>
    /// The next open channel id.
    /// </summary>
    protected int nextChannelId = 0;

    /// <summary>
    /// The default window size to offer a remote connection.
    /// </summary>
    private int maxWindowSize = 1024 * 1024;

    /// <summary>
    /// The default packet size to send to a remote connection.
    /// </summary>
    private int maxPacketSize = 32768;

    /// <summary>
    /// The state of the key exchange.
    /// </summary>
    protected int kexState = 0;

    /// <summary>
    /// True if we are to send local keys after we read remote keys. False to send keys before we read remote keys.
    /// </summary>
    protected boolean sendLocalKeysAfterRemoteKeys = false;

    /// <summary>
    /// Flag indicating that we need to disregard a KEX packet because it did not match the user's request.
    /// </summary>
    protected boolean algorithmsMismatch = false;

    /**
     * Byte count in bytesTransferred at which processInput starts a key renegotiation; the default
     * is 1024*1024*1024 = 1073741824. A value of 0 or less turns it off, because the check also
     * requires a positive threshold, and the channel request handled under puttyCompatible sets it
     * to 0.
     */
    private long keyRenegotiationThreshold = 1024 * 1024 * 1024;

    /**
     * Counts packet bytes sent and received while kexState is 4: sendPacket adds totalSize,
     * processInput adds packetLength, and the NEWKEYS branch of dispatchPacket resets it to 0.
     */
    private long bytesTransferred = 0;

    /**
     * When true, logPacket writes one line per packet sent or received through logMessage.
     */
    private boolean logPackets = false;

    /**
     * Only consulted while logPackets is on; adds a hex and ASCII dump of the packet to each log
     * line.
     */
    private boolean logPacketBytes = true;

    /**
     * Enables the special handling of one named channel request in dispatchPacket.
     */
    private boolean puttyCompatible = true;

    private boolean openSshCompatible = true;

    /**
     * Local preference lists, most preferred first, starting from the SshAlgorithms defaults. The
     * setters and resetState pass them through the matching SshAlgorithms filter, sendKexInit
     * advertises them, and processKexInit uses them as the local side of every negotiation.
     */
    private String[] kexAlgorithms = SshAlgorithms.KEX_ALGORITHMS;

    private String[] publicKeyAlgorithms = SshAlgorithms.PUBLIC_KEY_ALGORITHMS;

    private String[] encryptionAlgorithms = SshAlgorithms.CIPHER_ALGORITHMS;

    private String[] macAlgorithms = SshAlgorithms.MAC_ALGORITHMS;

    private String[] compressionAlgorithms = SshAlgorithms.COMPRESSION_ALGORITHMS;
    /// <summary>
    /// Server's private/public Host keys.
    /// </summary>
    private KeyStoreEntry hostKey = null;

    /// <summary>
    /// Diffie-Hellman Prime.
    /// </summary>
    protected BigInteger dhPrime = null;

    /// <summary>
    /// Diffie-Hellman Generator.
    /// </summary>
    protected BigInteger dhGenerator = null;

    /// <summary>
    /// Diffie-Hellman private key value.
    /// </summary>
    protected BigInteger dhPrivateValue = null;

    /// <summary>
    /// Diffie-Hellman shared secret.
    /// </summary>
    protected BigInteger sharedSecret = null;

    /// <summary>
    /// Diffie-Hellman local public key value.
    /// </summary>
    protected BigInteger dhPublicValue = null;

    /// <summary>
    /// Diffie-Hellman remote public key value.
    /// </summary>
    protected BigInteger remoteDhPublicValue = null;

    /// <summary>
    /// Extra Diffie-Hellman value received during group key exchange.
    /// </summary>
    protected BigInteger dhExtraValue = null;

    /// <summary>
    /// Configured preferred group size.
    /// </summary>
    protected int preferredGroupSize = 0;

    /**
     * Group sizes hashed for group-exchange algorithms; computeExchangeHash leaves both out when
     * useDefaultGroup is set. The defaults are 1024 and 8*1024 = 8192.
     */
    protected int minGroupSize = 1024;

    protected int maxGroupSize = 8 * 1024;

    /// <summary>
    /// Value indicating whether to skip the min and max group sizes in the exchange hash.
    /// </summary>
    protected boolean useDefaultGroup = false;

    /// <summary>
    /// Exchange hash algorithm to use.
    /// </summary>
    protected HashAlgorithm exchangeHashAlgorithm = null;

    /// <summary>
    /// Exchange hash.
    /// </summary>
    protected byte[] exchangeHash = null;

    /// <summary>
    /// Session id, or client's initial exchange hash.
    /// </summary>
    protected byte[] sessionId = null;

    /// <summary>
    /// Holds the local Key Exchange Init payload.
    /// </summary>
    protected byte[] localKexInit = null;

    /// <summary>
    /// Holds the remote Key Exchange Init payload.
    /// </summary>
    protected byte[] remoteKexInit = null;

    /// <summary>
    /// Holds the servers public host key
    /// </summary>
    protected byte[] serverHostKeyBlob = null;
    /// <summary>
    /// Indicates that we are writing a packet to the wire.  All other threads should block
    /// until writing is false.
    /// </summary>
    private boolean writing = false;

    /// <summary>
    /// Indicates that we are waiting on a specific set of packets.
    /// </summary>
    private boolean reading = false;

    /// <summary>
    /// Indicates that shutdown is waiting for pending reads and writes to finish.
    /// </summary>
    protected boolean shuttingDown = false;

    /// <summary>
    /// Negotiatiated (symmetric) client cipher algorithm.
    /// </summary>
    protected String clientCipher = null;

    /// <summary>
    /// Client symmetric encryption key.
    /// </summary>
    protected byte[] clientEncryptionKey = null;

    /// <summary>
    /// Client symamtric IV.
    /// </summary>
    protected byte[] clientIv = null;

    /// <summary>
    /// Negotiatiated (symmetric) client mac algorithm.
    /// </summary>
    protected String clientMac = null;

    /// <summary>
    /// Client HMAC key.
    /// </summary>
    protected byte[] clientMacKey = null;

    /// <summary>
    /// Counter for inbound CTR mode ciphers.
    /// </summary>
    protected byte[] inboundIv = null;

    /// <summary>
    /// Counter for outbound CTR mode ciphers.
    /// </summary>
    protected byte[] outboundIv = null;

    /// <summary>
    /// Negotiated client compression algorithm.
    /// </summary>
    public String clientCompression = null;

    /// <summary>
    /// Negotiatiated (symmetric) server cipher algorithm.
    /// </summary>
    protected String serverCipher = null;

    /// <summary>
    /// Server symmetric encryption key.
    /// </summary>
    protected byte[] serverEncryptionKey = null;

    /// <summary>
    /// Server symmetric IV.
    /// </summary>
    protected byte[] serverIv = null;

    /// <summary>
    /// Negotiatiated (symmetric) server mac algorithm.
    /// </summary>
    protected String serverMac = null;

    /// <summary>
    /// Server HMAC key
    /// </summary>
    protected byte[] serverMacKey = null;

    /// <summary>
    /// Negotiated server compression algorithm.
    /// </summary>
    public String serverCompression = null;

    /**
     * Outbound cipher and the block size it reports; sendPacket aligns every packet to
     * outboundBlockSize, which resetState sets to 8 while no cipher is active.
     */
    private SshCipher outboundCipher = null;

    private int outboundBlockSize = 0;

    /**
     * Inbound cipher and its block size; processInput must collect exactly one inbound block
     * before it can read a packet's length.
     */
    private SshCipher inboundCipher = null;

    private int inboundBlockSize = 0;

    /**
     * Reassembly buffer for one inbound packet; it starts at 64 KiB and is replaced by a larger
     * array when a packet declares a longer length. readState is the step of processInput's state
     * machine, packetLength the full size including the 4-byte length field, bufferFill the bytes
     * received so far, and decryptedLength the prefix already decrypted in place.
     */
    private byte[] inputBuffer = new byte[65536];
    private int readState = 0;
    private int packetLength = 0;
    private int bufferFill = 0;
    private int decryptedLength = 0;

    /**
     * MAC engines per direction, null when the negotiated MAC is "none"; the matching size fields
     * hold the number of MAC bytes that follow each packet, 0 without a MAC.
     */
    private SshMac outboundMac = null;

    private SshMac inboundMac = null;

    private int outboundMacSize = 0;

    private int inboundMacSize = 0;

    /**
     * Collects the MAC bytes received after a packet; macFill counts how many have arrived for the
     * current packet and is zeroed at the start of each one.
     */
    private byte[] inboundMacBuffer = EMPTY;

    private int macFill = 0;

    /**
     * Sequence numbers fed into each MAC; each is incremented once per packet sent or received and
     * both are zeroed by resetState, so they restart with every new session.
     */
    private int outboundSequence = 0;

    private int inboundSequence = 0;

    /**
     * Outbound zlib state; outboundZlibStarted records whether the two ZLIB_HEADER bytes have
     * already been written for the current compression stream.
     */
    private ZlibCompressor outboundCompressor = null;

    private byte[] outboundCompressBuffer = EMPTY;

    private boolean outboundZlibStarted = false;

    /**
     * Inbound zlib state; inboundZlibStarted records whether the stream header has been checked
     * and skipped.
     */
    private ZlibDecompressor inboundDecompressor = null;

    private byte[] inboundDecompressBuffer = EMPTY;

    private boolean inboundZlibStarted = false;

    /**
     * When true, verifySignature treats the received bytes as the bare signature instead of a blob
     * that starts with a type name.
     */
    private boolean expectRawSignature = false;

    /**
     * Passed to CipherAlgorithms.macDigestSize when deriveKeys sizes the two MAC keys.
     */
    private boolean useBugCompatibleHmac = false;

    /**
     * Set while a renegotiation started by processInput waits for the peer's KEXINIT; meanwhile
     * incoming channel data is queued instead of dispatched.
     */
    protected boolean renegotiating = false;

    /**
     * Used both to validate the configured local version and to recognise the remote version line
     * among the lines exchangeVersions reads.
     */
    public static boolean matchesVersion(String version) {
        return versionPattern.matches(version);
    }

    /**
     * Applies fixed base settings (no keep-alive, a 65536-byte buffer, synchronous mode, timeout
     * 60) and then calls the init hook, which subclasses may override.
     */
    public SshTransport(Object in, Socket sock, Object out) {
        super(in, sock, out);
        setKeepAlive(false);
        setBufferSize(65536);
        setKexMode(false);
        setSynchronous(true);
        setTimeout(60);
        init();
    }

    /**
     * The getters return the current preference lists joined with commas, the form the
     * configuration options read and write.
     */
    public String getCompressionAlgorithms() {
        return StringUtil.join(",", compressionAlgorithms);
    }

    public String getEncryptionAlgorithms() {
        return StringUtil.join(",", encryptionAlgorithms);
    }

    public String getKexAlgorithms() {
        return StringUtil.join(",", kexAlgorithms);
    }

    public String getMacAlgorithms() {
        return StringUtil.join(",", macAlgorithms);
    }

    public String getPublicKeyAlgorithms() {
        return StringUtil.join(",", publicKeyAlgorithms);
    }

    public String getSshVersion() {
        return sshVersion;
    }

    public Hashtable getChannels() {
        return channels;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public int getMaxWindowSize() {
        return maxWindowSize;
    }

    public boolean isLogPackets() {
        return logPackets;
    }

    public void setRemoteHost(String value) {
        super.setRemoteHost(value);
    }

    /**
     * The string setters split a comma list and hand the pieces to the array setters, so the same
     * filtering applies to both forms.
     */
    public void setCompressionAlgorithms(String value) {
        setCompressionAlgorithms(StringUtil.split(value, ",", true));
    }

    public void setEncryptionAlgorithms(String value) {
        setEncryptionAlgorithms(StringUtil.split(value, ",", true));
    }

    public void setKexAlgorithms(String value) {
        setKexAlgorithms(StringUtil.split(value, ",", true));
    }

    public void setMacAlgorithms(String value) {
        setMacAlgorithms(StringUtil.split(value, ",", true));
    }

    public void setPublicKeyAlgorithms(String value) {
        setPublicKeyAlgorithms(StringUtil.split(value, ",", true));
    }

    /**
     * Each array setter replaces the whole list with the entries the SshAlgorithms filter keeps;
     * the order given is the preference order that negotiation uses.
     */
    public void setCompressionAlgorithms(String[] value) {
        compressionAlgorithms = SshAlgorithms.filterCompressions(value);
    }

    public void setEncryptionAlgorithms(String[] value) {
        encryptionAlgorithms = SshAlgorithms.filterCiphers(value);
    }

    public void setKexAlgorithms(String[] value) {
        kexAlgorithms = SshAlgorithms.filterKexAlgorithms(value);
    }

    public void setMacAlgorithms(String[] value) {
        macAlgorithms = SshAlgorithms.filterMacs(value);
    }

    public void setPublicKeyAlgorithms(String[] value) {
        publicKeyAlgorithms = SshAlgorithms.filterPublicKeys(value);
    }

    /// <summary>
    /// Cert including the private/public key pair used for transport.
    /// </summary>
    public void setHostKey(KeyStoreEntry value) {
        // A null value clears the host key. A non-null entry is accepted only when isTrusted
        // reports true; otherwise error 223 is raised and the previous key stays.
        if ((value != null) && !value.isTrusted()) {
            throw new SftpException(223, "SSHCert must have a private key.");
        }
        this.hostKey = value;
    }

    public void setSshVersion(String value) {
        // The local version must itself match the version pattern; a rejected value raises 1002
        // and leaves sshVersion unchanged.
        if (!matchesVersion(value)) {
            String message = "Unrecognized remote SSH version string format: " + value;
            throw new SftpException(1002, message);
        }
        this.sshVersion = value;
    }

    /// <summary>
    /// Handles the given configuration option.
    /// </summary>
    @Override
    protected String handleOption(ConfigOption option) throws SftpException {
        // Each branch handles one option name: a read returns the value as a string, a write
        // stores it and falls through to return "". Names not matched here are passed to the base
        // class.
        if (option.matches("X")) {
            if (option.isRead()) {
                // "X" reads or writes the Diffie-Hellman private value in hex; writing it also
                // recomputes the local public value through setDhPrivateValue, so dhGenerator and
                // dhPrime must already be set.
                return getDhPrivateValueHex();
            }
            else {
                setDhPrivateValueHex(option.getString());
            }
        }
        else if (option.matches("SendLocalKeysAfterRemoteKeys")) {
            if (option.isRead()) {
                return isSendLocalKeysAfterRemoteKeys() + "";
            }
            else {
                setSendLocalKeysAfterRemoteKeys(option.getBoolean());
            }
        }
        else if (option.matches("FailOnBadSSHVersion")) {
            if (option.isRead()) {
                return failOnBadSshVersion + "";
            }
            else {
                failOnBadSshVersion = option.getBoolean();
            }
        }
        else if (option.matches("SSHVersion")) {
            if (option.isRead()) {
                return getSshVersion();
            }
            else {
                setSshVersion(option.getString());
            }
        }
        else if (option.matches("KeyRenegotiationThreshold")) {
            if (option.isRead()) {
                return getKeyRenegotiationThreshold() + "";
            }
            else {
                setKeyRenegotiationThreshold(option.getLong());
            }
        }
        else if (option.matches("MaxWindowSize")) {
            if (option.isRead()) {
                return maxWindowSize + "";
            }
            else {
                // The window size applies to channels created afterwards and is the target
                // sendWindowAdjust refills to.
                maxWindowSize = option.getInt();
            }
        }
        else if (option.matches("MaxPacketSize")) {
            if (option.isRead()) {
                return maxPacketSize + "";
            }
            else {
                // The packet size applies to channels created afterwards and also bounds the
                // inbound packet length processInput accepts.
                maxPacketSize = option.getInt();
            }
        }
        else if (option.matches("SSHKeyRenegotiate") && option.isRead()) {
            keyExchange();
        }
        else if (option.matches("SSHEncryptionAlgorithms")) {
            if (option.isRead()) {
                return getEncryptionAlgorithms();
            }
            else {
                setEncryptionAlgorithms(option.getString());
            }
        }
        else if (option.matches("SSHMacAlgorithms")) {
            if (option.isRead()) {
                return getMacAlgorithms();
            }
            else {
                setMacAlgorithms(option.getString());
            }
        }
        else if (option.matches("SSHCompressionAlgorithms")) {
            if (option.isRead()) {
                return getCompressionAlgorithms();
            }
            else {
                setCompressionAlgorithms(option.getString());
            }
        }
        else if (option.matches("SSHKeyExchangeAlgorithms")) {
            if (option.isRead()) {
                return getKexAlgorithms();
            }
            else {
                setKexAlgorithms(option.getString());
            }
        }
        else if (option.matches("SSHPublicKeyAlgorithms")) {
            if (option.isRead()) {
                return getPublicKeyAlgorithms();
            }
            else {
                setPublicKeyAlgorithms(option.getString());
            }
        }
        else if (option.matches("PuttyCompatible")) {
            if (option.isRead()) {
                return puttyCompatible + "";
            }
            else {
                puttyCompatible = option.getBoolean();
            }
        }
        else if (option.matches("OpenSSHCompatible")) {
            if (option.isRead()) {
                return openSshCompatible + "";
            }
            else {
                openSshCompatible = option.getBoolean();
            }
        }
        else if (option.matches("LogSSHPackets")) {
            if (option.isRead()) {
                return logPackets + "";
            }
            else {
                logPackets = option.getBoolean();
            }
        }
        else if (option.matches("LogSSHPacketsBytes")) {
            if (option.isRead()) {
                return logPacketBytes + "";
            }
            else {
                logPacketBytes = option.getBoolean();
            }
        }
        else if (option.matches("ExpectRawSignature")) {
            if (option.isRead()) {
                return expectRawSignature + "";
            }
            else {
                expectRawSignature = option.getBoolean();
            }
        }
        else if (option.matches("UseBugCompatibleHMAC")) {
            if (option.isRead()) {
                return useBugCompatibleHmac + "";
            }
            else {
                useBugCompatibleHmac = option.getBoolean();
            }
        }
        else {
            return super.handleOption(option);
        }
        return "";
    }

    /**
     * Hex conversions through HexCodec, for values passed as configuration strings.
     */
    public String bytesToString(byte[] value) {
        return HexCodec.encode(value);
    }

    public byte[] stringToBytes(String value) {
        return HexCodec.decode(value);
    }

    /// <summary>
    /// Creates a new SSH packet of the given type.
    /// </summary>
    public static SftpPacket newPacket(byte packetId) {
        // The int written first reserves header space: sendPacket reads the payload from byte 5 of
        // the buffer, with the type byte first, and writes the real length and padding byte into
        // its own copy.
        SftpPacket result = new SftpPacket();
        result.putInt(0);
        result.setOffset(0);
        result.putByte(packetId);
        return result;
    }

    /// <summary>
    /// Initializes this class.
    /// </summary>
    protected void init() {
    }

    /// <summary>
    /// Sends a packet, waiting for key exchange to complete as needed.
    /// </summary>
    /// <param name="packet"></param>
    protected void sendPacket(SftpPacket packet) {
        // Without keySafe the call blocks until keys are exchanged, so it must not be made from
        // code that the key exchange itself depends on.
        sendPacket(packet, false);
    }

    protected boolean isKeysExchanged() {
        // 4 is the state the NEWKEYS branch of dispatchPacket sets once both key sets are
        // installed.
        return kexState == 4;
    }

    /// <summary>
    /// Sends a packet to the remote end.
    /// </summary>
    /// <param name="packet">The packet serialized to send.</param>
    /// <param name="keySafe">True to send the packet even during key exchange.</param>
    protected void sendPacket(SftpPacket packet, boolean keySafe) {
        // Works in three phases: claim the writer slot under the lock, build the wire bytes
        // outside it, then write and advance the sequence number under the lock again. writing
        // stays true from the claim until the write finishes or fails, so one packet is built at a
        // time and outboundSequence, the compressor and the CTR counter see packets in send order.
        byte[] outgoing = null;

        synchronized (lock) {
            //wait for the outgoing buffer to be available and keys are exchanged.
            while (writing) {
                // Waits while another thread holds the writer slot.
                awaitEvent();
            }

            // Packets sent with keySafe true, such as KEXINIT and DISCONNECT, skip this wait; all
            // others block until kexState is 4, including after sendKexInit drops it to 0 for a
            // renegotiation.
            if (!keySafe) {
                while (!isKeysExchanged()) {
                    awaitEvent();
                }
            }
            // Claimed while still holding the lock, so the checks above and the claim cannot be
            // interleaved with another sender.
            writing = true;
        }
        // Logged before compression and encryption, so the log shows the plain payload.
        logPacket(packet, true);

        int length = packet.getLength();
        int fill = 0;
        int totalSize;

        // Compress as needed.
        try {
            // The zlib header is written only ahead of the first compressed payload of the stream;
            // later packets omit it. After compression length becomes 5 plus the compressed size,
            // so the padding below is computed on the compressed packet.
            if (outboundCompressor != null) {
                if (!outboundZlibStarted) {
                    System.arraycopy(ZLIB_HEADER, 0, outboundCompressBuffer, 0, ZLIB_HEADER.length);
                    fill += ZLIB_HEADER.length;
                    outboundZlibStarted = true;
                }
                byte[] allData = packet.getBuffer();
                // Only the payload, bytes 5 onward, is compressed; the 5 header bytes are rebuilt
                // below.
                outboundCompressor.setInput(allData, 5, length - 5);
                do {
                    outboundCompressor.finish();
                    fill += outboundCompressor.deflate(outboundCompressBuffer, fill, outboundCompressBuffer.length - fill);
                }
                while (!outboundCompressor.finished());
                // Output of flush is appended after the deflate output in the same buffer.
                fill += outboundCompressor.flush(outboundCompressBuffer, fill, outboundCompressBuffer.length - fill);

                length = 5 + fill;
            }

            // Ensure min packet size and alignment, then calc. required pad length.
            totalSize = Math.max(length + 4, 16);
            // Example: a 10-byte payload gives length 15; max(19, 16) is 19, rounded up to a
            // multiple of 8 it becomes 24, so padLength is 9 and the length field written below is
            // 20. Since totalSize is at least length + 4, there are at least 4 padding bytes.
            totalSize = StringUtil.roundUp(totalSize, outboundBlockSize);
            int padLength = totalSize - length;

            // Even though we won't send the packet until we've encrypted it,
            // we have to rewrite the packet header prior to encrypting in order
            // to avoid allocating another buffer.
            outgoing = new byte[totalSize + outboundMacSize];
            // The length field counts everything after itself: padding byte, payload and padding,
            // but not the MAC.
            StringUtil.writeUInt(totalSize - 4, outgoing, 0, 4);
            // The padding length sits at byte 4, right before the payload copied in next.
            outgoing[4] = (byte) padLength;
            if (outboundCompressor != null) {
                System.arraycopy(outboundCompressBuffer, 0, outgoing, 5, length - 5);
            }
            else {
                packet.copyInto(5, length - 5, outgoing, 5);
            }

            // Randomize padding as required.
            CryptoUtil.fillRandom(outgoing, totalSize - padLength, padLength);

            // Generate MAC.
            if (outboundMac != null) {
                // The MAC covers the 4-byte sequence number followed by the whole packet from the
                // length field through the padding, computed before encryption; the MAC bytes go
                // after totalSize and are never encrypted.
                outboundMac.reset();
                byte[] sequenceBytes = StringUtil.intToBytes(outboundSequence);
                outboundMac.update(sequenceBytes, 0, sequenceBytes.length, sequenceBytes, 0);
                outboundMac.update(outgoing, 0, totalSize, outgoing, 0);
                //NOTE: MACs must always be hashed on unencrypted data.
                outboundMac.absorb(new byte[0], 0, 0);
                byte[] mac = CryptoUtil.finishMac(outboundMac);
                System.arraycopy(mac, 0, outgoing, totalSize, outboundMacSize);
            }

            // Encrypt as needed.
            if (outboundCipher != null) {
                // Encrypts the first totalSize bytes in place and leaves the trailing MAC as is;
                // for CTR ciphers outboundIv is the counter that processCipher advances.
                processCipher(outboundCipher, outboundIv, outgoing, 0, totalSize, outgoing, 0);
            }
        }
        catch (Exception e) {
            // On any failure while building, the transport is closed and the writer slot is
            // released with a wake-up, so blocked senders see the closed state instead of waiting
            // forever; the error is rethrown as 1014.
            String message = "Error encrypting packet: " + SftpException.describe(e);
            try {
                closeTransport(false, false);
            }
            finally {
                synchronized (lock) {
                    writing = false;
                    ChannelRegistry.wakeAll(lock);
                }
            }
            throw new SftpException(e, 1014, message);
        }

        // Send the data.
        synchronized (lock) {
            try {
                // A failed write closes the transport and releases the writer slot before raising
                // 1000; the sequence number is not advanced in that case.
                sendRaw(outgoing, 0, totalSize + outboundMacSize, 1);
            }
            catch (Exception e) {
                try {
                    closeTransport(false, false);
                }
                finally {
                    writing = false;
                }
                String message = "Error sending packet: " + SftpException.describe(e);
                throw new SftpException(e, 1000, message);
            }

            // Advanced only after a successful write, so the next MAC uses the next number,
            // matching the peer's count.
            outboundSequence++;

            writing = false;

            // Only traffic under established keys counts toward the renegotiation threshold.
            if (kexState == 4) {
                bytesTransferred += totalSize;
            }
            // Wakes threads waiting for the writer slot, for kexState, or for channel window
            // changes.
            ChannelRegistry.wakeAll(lock);
        }
    }

    @Override
    void shutdown() {
        // Returns at once when not connected, so repeated shutdowns do nothing.
        if (!isConnected()) {
            return;
        }
        synchronized (lock) {
            // The first caller waits for pending writes and reads; a nested call made during that
            // wait skips the wait.
            if (!shuttingDown) {
                shuttingDown = true;
                while (writing || reading) {
                    awaitEvent();
                }
            }
            // The base shutdown runs with the lock held; shuttingDown is cleared afterwards so a
            // later shutdown waits again.
            super.shutdown();
            shuttingDown = false;
            ChannelRegistry.wakeAll(lock);
        }
    }

    /// <summary>
    /// Receives a packet off the wire.
    /// </summary>
    protected SftpPacket receivePacket() {
        // Sleeps while the queue is empty; every wake-up checks the connection, so a disconnect
        // raises 1001 instead of waiting on. The head is removed in finally after being read, so
        // each packet is returned to exactly one caller.
        synchronized (lock) {
            while (packetQueue.size() == 0) {
                awaitEvent();
                if (!isConnected()) {
                    throw new SftpException(1001, "Encountered error while waiting for packet: remote end disconnected.");
                }
            }
            try {
                return (SftpPacket) packetQueue.elementAt(0);
            }
            finally {
                packetQueue.removeElementAt(0);
            }
        }
    }

    /// <summary>
    /// Disconnects the client with an error message.
    /// </summary>
    protected void disconnect(int reason, String message) {
        logMessage("Disconnecting: [" + reason + "] " + message);
        // Message id 1 is DISCONNECT. It is sent with keySafe, so it does not wait for kexState 4,
        // and the transport closes afterwards.
        SftpPacket packet = newPacket((byte) 1);
        packet.putInt(reason);
        packet.putString(message);
        packet.putString("");//no additional detail.
        sendPacket(packet, true);

        closeTransport(false, false);
    }

    /// <summary>
    /// Verifies digital signature.
    /// </summary>
    /// <param name="publicKey">Certificate containing the public key for verification.</param>
    /// <param name="signatureType">Type of the signature.</param>
    /// <param name="signature">Signature to be verified.</param>
    /// <param name="data">Data to be verified.</param>
    protected boolean verifySignature(KeyStoreEntry publicKey, String signatureType, byte[] signature, byte[] data) {
        // Unless expectRawSignature is set, the bytes are a blob holding a type string and then
        // the signature; an empty signatureType accepts any type, otherwise a different type
        // raises 1010. Only the public half of the key is used, with SHA1.
        SftpPacket signatureBlob = new SftpPacket(signature);
        if (!expectRawSignature) {
            // Read out the signature type
            String type = signatureBlob.readString();
            if (signatureType.length() > 0 && !signatureType.equals(type)) {
                String message = "Cannot verify signature: found public key algorithm \"" + type + "\" while parsing signature blob; expected \"" + signatureType + "\".";
                throw new SftpException(1010, message);
            }
            signature = signatureBlob.readBytes();
        }
        return CryptoUtil.verify(buildKeyObject(publicKey, true), signature, data, "SHA1");
    }

    /**
     * Strips the sign byte that BigInteger.toByteArray adds when the top bit is set: 128 gives
     * {0x00, 0x80} and becomes {0x80}, while 127 stays {0x7F}. A null value passes through as
     * null.
     */
    private static byte[] toUnsignedBytes(BigInteger value) {
        byte[] result;
        if (value == null) {
            result = null;
        }
        else {
            result = value.toByteArray();
            if (result[0] == 0) {
                result = StringUtil.subArray(result, 1, result.length - 1);
            }
        }
        return result;
    }

    /**
     * Key type 1 is treated as RSA and every other type as DSA. The key's numbers are copied as
     * unsigned big-endian arrays into RsaKeyData or DsaKeyData; with publicOnly the private half
     * is skipped even when present. When the entry has neither half, null is returned.
     */
    protected static Object buildKeyObject(KeyStoreEntry publicKey, boolean publicOnly) {
        Object result = null;
        if (publicKey.getKeyType() == 1) {
            RSAPrivateKey privateKey;
            if (!publicOnly) {
                privateKey = (RSAPrivateKey) publicKey.getPrivateKey();
            }
            else {
                privateKey = null;
            }
            RSAPublicKey publicRsa = (RSAPublicKey) publicKey.getPublicKey();
            if (privateKey != null || publicRsa != null) {
                RsaKeyData explicitKey = new RsaKeyData();
                result = explicitKey;
                if (publicRsa != null) {
                    explicitKey.modulus = toUnsignedBytes(publicRsa.getModulus());
                    explicitKey.publicExponent = toUnsignedBytes(publicRsa.getPublicExponent());
                }
                // Values from the private key replace the modulus taken from the public key; a CRT
                // key also supplies the public exponent and the CRT parameters.
                if (privateKey != null) {
                    explicitKey.modulus = toUnsignedBytes(privateKey.getModulus());
                    explicitKey.privateExponent = toUnsignedBytes(privateKey.getPrivateExponent());
                    if (privateKey instanceof RSAPrivateCrtKey) {
                        RSAPrivateCrtKey crtPrivate = (RSAPrivateCrtKey) privateKey;
                        explicitKey.publicExponent = toUnsignedBytes(crtPrivate.getPublicExponent());
                        explicitKey.primeP = toUnsignedBytes(crtPrivate.getPrimeP());
                        explicitKey.primeQ = toUnsignedBytes(crtPrivate.getPrimeQ());
                        explicitKey.primeExponentP = toUnsignedBytes(crtPrivate.getPrimeExponentP());
                        explicitKey.primeExponentQ = toUnsignedBytes(crtPrivate.getPrimeExponentQ());
                        explicitKey.crtCoefficient = toUnsignedBytes(crtPrivate.getCrtCoefficient());
                    }
                }
            }
        }
        else {
            DSAPrivateKey dsaPrivate;
            if (!publicOnly) {
                dsaPrivate = (DSAPrivateKey) publicKey.getPrivateKey();
            }
            else {
                dsaPrivate = null;
            }
            DSAPublicKey dsaPublic = (DSAPublicKey) publicKey.getPublicKey();
            if (dsaPrivate != null || dsaPublic != null) {
                DsaKeyData explicitKey = new DsaKeyData();
                DSAParams params = null;
                // DSA domain parameters come from the public key when present, otherwise from the
                // private key.
                if (dsaPublic != null) {
                    explicitKey.publicValue = toUnsignedBytes(dsaPublic.getY());
                    params = dsaPublic.getParams();
                    result = params;
                }
                if (dsaPrivate != null) {
                    explicitKey.privateValue = toUnsignedBytes(dsaPrivate.getX());
                    if (dsaPublic == null) {
                        params = dsaPrivate.getParams();
                    }
                }
                if (params != null) {
                    explicitKey.prime = toUnsignedBytes(params.getP());
                    explicitKey.generator = toUnsignedBytes(params.getG());
                    explicitKey.subprime = toUnsignedBytes(params.getQ());
                }
                result = explicitKey;
            }
        }
        return result;
    }

    /// <summary>
    /// Generates a digital signature for the specified data.
    /// </summary>
    /// <param name="packet">Packet receiving the signature blob.</param>
    /// <param name="data">Data to be signed.</param>
    protected void signData(SftpPacket packet, byte[] data) {
        try {
            // The signature type follows the key data class that hostKey produces, so the host key
            // must be set before signing.
            Object keyObject = buildKeyObject(hostKey, false);

            // Sign data and generate signature blob
            byte[] signature = CryptoUtil.sign(keyObject, data, "SHA1");
            String type;
            if (keyObject instanceof RsaKeyData) {
                type = "ssh-rsa";
            }
            else {
                type = "ssh-dss";
            }
            // The blob is a total length, the type name and the signature: for "ssh-rsa" with a
            // 256-byte signature the length is 7 + 256 + 8 = 271, the 8 covering the two 4-byte
            // length prefixes.
            packet.putInt(type.length() + signature.length + 8); // blob length
            packet.putString(type);
            packet.putBlob(signature);
        }
        catch (CryptoException error) {
            String message = "Cannot sign data: " + SftpException.describe(error);
            throw new SftpException(1013, message);
        }
    }

    /**
     * Splits the data so each chunk fits both the peer's window and its packet size, waiting
     * whenever the window is exhausted. With 100000 bytes left, a remote packet size of 32768 and
     * a window of 20000, the chunk is min(100000, 32720, 20000) = 20000, the window drops to 0,
     * and the next pass waits for a window adjust.
     */
    protected void sendChannelData(SshChannel channel, byte[] buffer, int offset, int length) {
        int sent = 0;
        int chunkSize;
        while (sent < length) {
            while (channel.getRemoteWindow() == 0) {
                awaitEvent();
                // Every wake-up ends the wait with 1001 if the transport or the channel has closed
                // meanwhile.
                if (!isConnected() || channel.isClosed()) {
                    throw new SftpException(1001, "Cannot send channel data: remote end disconnected before adjusting window.");
                }
            }
            synchronized (lock) {
                // Each chunk is sent as message 94 to the peer's recipient id and the window is
                // charged right after the send.
                chunkSize = Math.min(Math.min(length - sent, channel.getRemotePacketSize() - 48), channel.getRemoteWindow());
                SftpPacket message = newPacket((byte) 94);
                message.putInt(channel.getRecipientId());
                message.putBlob(buffer, offset + sent, chunkSize);
                sendPacket(message);
                channel.consumeRemoteWindow(chunkSize);
                sent += chunkSize;
            }
        }
    }

    protected void sendChannelData(SshChannel channel, byte[] mem) {
        sendChannelData(channel, mem, 0, mem.length);
    }

    /// <summary>
    /// Waits for a packet of one of the given types, dispatching all other packets.
    /// </summary>
    /// <param name="packetTypes">The types of the packet to wait for.</param>
    protected SftpPacket waitForPacket(byte[] packetTypes) {
        // reading serves both as the loop flag and as the busy marker shutdown waits on; finally
        // clears it and wakes waiters even when an exception escapes. Packets of other types are
        // dispatched here in arrival order, an empty packetTypes returns the first packet
        // received, and the packet returned has already left the queue.
        reading = true;
        SftpPacket packet = null;
        synchronized (lock) {
            try {
                while (reading) {
                    packet = receivePacket();
                    if (packet != null) {
                        // reading stays true only when the type differs from every entry; the loop
                        // stops at the first match.
                        for (int i = 0; i < packetTypes.length && reading; i++) {
                            reading = SshTransport.getPacketType(packet) != packetTypes[i];
                        }
                        // An empty type list means any packet ends the wait.
                        if (packetTypes.length == 0) {
                            reading = false;
                        }
                        if (reading) {
                            // Dispatched packets that dispatchPacket does not handle are not
                            // re-queued here.
                            dispatchPacket(packet);
                        }
                    }
                }
            }
            finally {
                reading = false;
                ChannelRegistry.wakeAll(lock);
            }
            return packet;
        }
    }

    /**
     * Single-type form of waitForPacket.
     */
    protected SftpPacket waitForType(byte packetType) {
        return waitForPacket(new byte[]{packetType});
    }

    /// <summary>
    /// Writes a packet and waits for a response of the given type.
    /// </summary>
    /// <param name="packet">The packet to send.</param>
    /// <param name="packetType">The type being waited upon.</param>
    protected SftpPacket sendAndWait(SftpPacket packet, byte packetType) {
        // Single-type form of sendAndWait.
        return sendAndWait(packet, new byte[]{packetType});
    }

    /// <summary>
    /// Writes a packet and waits for a response of any type.
    /// </summary>
    /// <param name="packet">The packet to send.</param>
    /// <param name="packetTypes">The types being waited upon.</param>
    protected SftpPacket sendAndWait(SftpPacket packet, byte[] packetTypes) {
        synchronized (lock) {
            // The lock is held across the send and the wait.
            sendPacket(packet);
            return waitForPacket(packetTypes);
        }
    }

    /// <summary>
    /// Resets the state of this transport layer.
    /// </summary>
    protected void resetState() {
        // Re-filtering keeps only algorithms the SshAlgorithms filters accept at the moment they
        // are advertised.
        kexAlgorithms = SshAlgorithms.filterKexAlgorithms(kexAlgorithms);
        publicKeyAlgorithms = SshAlgorithms.filterPublicKeys(publicKeyAlgorithms);
        encryptionAlgorithms = SshAlgorithms.filterCiphers(encryptionAlgorithms);
        macAlgorithms = SshAlgorithms.filterMacs(macAlgorithms);
        compressionAlgorithms = SshAlgorithms.filterCompressions(compressionAlgorithms);

        // Symmetric ciphers.
        outboundSequence = 0;
        // Everything below returns the transport to the unencrypted, uncompressed state the first
        // key exchange starts from.
        inboundSequence = 0;
        outboundCipher = null;
        inboundCipher = null;
        outboundMac = null;
        inboundMac = null;
        outboundMacSize = 0;
        inboundMacSize = 0;
        macFill = 0;
        outboundCompressBuffer = EMPTY;
        inboundDecompressBuffer = EMPTY;
        inboundMacBuffer = EMPTY;
        outboundCompressor = null;
        inboundDecompressor = null;
        outboundZlibStarted = false;
        inboundZlibStarted = false;

        // Packet processing.
        readState = 0;
        packetLength = 0;
        bufferFill = 0;
        decryptedLength = 0;
        // Packets are aligned to 8 bytes until a cipher installs its own block size.
        inboundBlockSize = 8;
        outboundBlockSize = 8;

        // Key exchange vars.
        dhPrime = null;
        dhGenerator = null;
        dhPrivateValue = null;
        dhPublicValue = null;
        remoteDhPublicValue = null;
        sharedSecret = null;
        exchangeHashAlgorithm = null;
        exchangeHash = null;
        // sessionId is cleared too, so the first exchange hash of the new session becomes its
        // session id.
        sessionId = null;

        localVersion = "";
        remoteVersion = "";
        localKexInit = null;
        remoteKexInit = null;
        serverHostKeyBlob = null;
        // Channel ids restart from 0 with the cleared channel table.
        nextChannelId = 0;

        // Channel related.
        channels.clear();
        packetQueue.clear();
        resetBase();

        // Initialize the transport tunnel. The lock is held until keyExchange waits, so the reader
        // thread that the version exchange starts dispatches nothing (the remote KEXINIT) before
        // the local KEXINIT is sent.
        synchronized (lock) {
            exchangeVersions();
            keyExchange();
        }
    }

    /// <summary>
    /// Exchanges version strings with the remote end.
    /// </summary>
    protected void exchangeVersions() {
        // Sends the local version, then reads lines until one matches the version pattern. Lines
        // not starting with "SSH-" are kept in allVersion with CRLF until it reaches 65536
        // characters; after that a non-version line is tested and rejected like a bad version. The
        // collected text, ending with the version line, goes to writeLine and the stream switches
        // back to non-blocking binary mode.
        writeVersion(sshVersion);
        logMessage("Sending local version: \"" + sshVersion + "\".");
        sendLine(sshVersion);

        setLineTerminator(LINE_TERMINATOR);
        setBlocking(true);
        String allVersion = "";
        while (true) {
            // Each line is read with a limit of 1024.
            String version = readLine(1024);
            allVersion += version;
            // Lines before the version line are collected as well.
            if (!version.startsWith("SSH-") && allVersion.length() < 65536) {
                allVersion += "\r\n";
                continue;
            }
            if (matchesVersion(version)) {
                logMessage("Read remote version string: \"" + version + "\".");
                writeLine(allVersion);
                setBlocking(false);
                setLineTerminator(EMPTY);
                return;
            }
            String message = "Unrecognized remote SSH version string format: " + version;
            SftpException error = new SftpException(1002, message);
            // With failOnBadSshVersion off, the error is only reported and reading continues with
            // the next line.
            if (failOnBadSshVersion) {
                throw error;
            }
            reportError(error);
        }
    }

    /// <summary>
    /// Sends the key exchange init packet with our configured algorithms.
    /// </summary>
    protected void sendKexInit() {
        // The local KEXINIT payload is built here and passed to onLocalKexInit for the exchange hash.
        logMessage("Preparing algorithm negotiation.");
        // Message 20 is built with a 16-byte cookie followed by the name lists in protocol order:
        // key exchange, host key, then cipher, MAC and compression, each once per direction.
        SftpPacket initPacket = SshTransport.newPacket((byte) 20);

        // 16-byte cookie.
        initPacket.putCookie(16);

        // Send client algorithm preferences.
        initPacket.putString(StringUtil.join(kexAlgorithms, ","));
        initPacket.putString(StringUtil.join(publicKeyAlgorithms, ","));
        // The same local list is offered for both directions of cipher, MAC and compression, so
        // both directions negotiate against one preference order.
        initPacket.putString(StringUtil.join(encryptionAlgorithms, ","));
        initPacket.putString(StringUtil.join(encryptionAlgorithms, ","));
        initPacket.putString(StringUtil.join(macAlgorithms, ","));
        initPacket.putString(StringUtil.join(macAlgorithms, ","));
        initPacket.putString(StringUtil.join(compressionAlgorithms, ","));
        initPacket.putString(StringUtil.join(compressionAlgorithms, ","));

        // Add boilerplate empty languages and packet follows.
        initPacket.putString("");
        initPacket.putString("");
        // first_kex_packet_follows is false: no guessed key exchange packet is sent after this
        // one.
        initPacket.putBoolean(false);

        // Reserved for future extensions.
        initPacket.putBlob(EMPTY);

        // Save the payload section to be hashed.
        onLocalKexInit(initPacket.getBytesFrom(5));
        // kexState returns to 0 so dispatchPacket accepts the peer's KEXINIT as a fresh exchange
        // and ordinary sends block until new keys are in; the packet itself goes out with keySafe
        // true because the state is no longer 4.
        kexState = 0;
        logMessage("Sending local enabled algorithm list.");
        sendPacket(initPacket, true);
    }

    /// <summary>
    /// Set the server's public host key blob.
    /// </summary>
    public void setServerHostKeyBlob(byte[] value) {
        serverHostKeyBlob = value;
    }

    /// <summary>
    /// Returns the local DH public value.
    /// </summary>
    /// <returns>The local DH public value.</returns>
    public BigInteger getLocalDhPublicValue() {
        return dhPublicValue;
    }

    /// <summary>
    /// Returns the remote DH public value.
    /// </summary>
    /// <returns>The remote DH public value.</returns>
    public BigInteger getRemoteDhPublicValue() {
        return remoteDhPublicValue;
    }

    public void setDhPrivateValueHex(String hexKey) {
        // Parses a base-16 string, which then replaces the private value and recomputes the public
        // value.
        setDhPrivateValue(new BigInteger(hexKey, 16));
    }
    
    public String getDhPrivateValueHex() {
        // Returns "" when no private value is set, otherwise the value in lowercase hex without
        // leading zeros.
        return dhPrivateValue != null ? dhPrivateValue.toString(16) : "";
    }

    /// <summary>
    /// Initializes Key Exchange with static parameters based on prime group settings.
    /// </summary>
    public void initKeyExchange() {
        // Only the two fixed-group SHA1 algorithms are set up here: each sets the group prime,
        // generator 2, the private value size and SHA1 as exchange hash; for any other
        // clientKexAlgorithm keySizeBits stays 0 and the group fields keep their values. The
        // private value is then built from keySizeBits / 8 random bytes, 128 for 1024 and 256 for
        // 2048.
        int keySizeBits = 0;
        try {
            if (clientKexAlgorithm.equals(SshAlgorithms.KEX_DH_GROUP1_SHA1)) {
                dhPrime = new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF", 16);
                dhGenerator = new BigInteger("2", 10);
                keySizeBits = 1024;
                exchangeHashAlgorithm = CryptoUtil.getHash("SHA1");
            }
            else if (clientKexAlgorithm.equals(SshAlgorithms.KEX_DH_GROUP14_SHA1)) {
                dhPrime = new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
                dhGenerator = new BigInteger("2", 10);
                keySizeBits = 2048;
                exchangeHashAlgorithm = CryptoUtil.getHash("SHA1");
            }
        }
        catch (CryptoException error) {
            String message = "Cannot generate X: " + SftpException.describe(error);
            throw new SftpException(1006, message);
        }

        // Generate DH key pair.
        setDhPrivateValue(new BigInteger(CryptoUtil.randomBytes(keySizeBits / 8)));
    }

    public void setDhPrivateValue(BigInteger value) {
        // dhGenerator and dhPrime must be set first. g^x mod p goes to onLocalDhPublicValue; with p =
        // 23, g = 5, x = 6 that value is 8.
        dhPrivateValue = value;
        onLocalDhPublicValue(dhGenerator.modPow(dhPrivateValue, dhPrime));
    }


    /// <summary>
    /// Processes and saves the key exchange init packet data.
    /// </summary>
    /// <param name="packet">The key exchange init packet.</param>
    protected void processKexInit(SftpPacket packet) {
        // The raw remote KEXINIT is handed to onRemoteKexInit before any field is read, then the
        // 16-byte cookie is skipped.
        logMessage("Reading remote enabled algorithm list.");
        // Save the remote message.
        onRemoteKexInit(packet.toBytes());
        packet.skipBytes(16);

        // Get the list of advertised algorithms.
        String[] remoteKexAlgorithms = StringUtil.split(packet.readString(), ",");
        String[] remoteHostKeyAlgorithms = StringUtil.split(packet.readString(), ",");

        // Determine which algorithms we will use this session.
        clientKexAlgorithm = negotiateAlgorithm(kexAlgorithms, remoteKexAlgorithms, "key exchange");
        serverHostKeyAlgorithm = negotiateAlgorithm(publicKeyAlgorithms, remoteHostKeyAlgorithms, "server host key");
        clientCipher = negotiateAlgorithm(encryptionAlgorithms, StringUtil.split(packet.readString(), ","), "client encryption");
        serverCipher = negotiateAlgorithm(encryptionAlgorithms, StringUtil.split(packet.readString(), ","), "server encryption");
        clientMac = negotiateAlgorithm(macAlgorithms, StringUtil.split(packet.readString(), ","), "client MAC");
        serverMac = negotiateAlgorithm(macAlgorithms, StringUtil.split(packet.readString(), ","), "server MAC");
        clientCompression = negotiateAlgorithm(compressionAlgorithms, StringUtil.split(packet.readString(), ","), "client compression");
        serverCompression = negotiateAlgorithm(compressionAlgorithms, StringUtil.split(packet.readString(), ","), "server compression");

        // Skip language markers.
        packet.readString();
        packet.readString();

        // Optimistic key exchange check.
        algorithmsMismatch = false;
        boolean kexPacketFollows = packet.readBoolean();
        // A guessed packet is marked as wrong when the negotiated key exchange or host key
        // algorithm differs from the peer's first choice; algorithmsMismatch is reset for every
        // KEXINIT so a stale flag never carries over.
        if (kexPacketFollows) {
            // Flag a guessed packet whose algorithms do not match the negotiated ones.
            if (!StringUtil.sameName(clientKexAlgorithm, remoteKexAlgorithms[0]) || !StringUtil.sameName(serverHostKeyAlgorithm, remoteHostKeyAlgorithms[0])) {
                algorithmsMismatch = true;
            }
        }
        logMessage("Algorithm negotiation complete.");
    }

    /// <summary>
    /// True if we are to send local keys after we read remote keys.
    /// </summary>
    public void setSendLocalKeysAfterRemoteKeys(boolean value) {
        sendLocalKeysAfterRemoteKeys = value;
    }

    public boolean isSendLocalKeysAfterRemoteKeys() {
        return sendLocalKeysAfterRemoteKeys;
    }

    /// <summary>
    /// The number of bytes that should be sent/received before the key is rehashed.
    /// </summary>
    public void setKeyRenegotiationThreshold(long value) {
        keyRenegotiationThreshold = value;
    }

    /// <summary>
    /// The number of bytes that should be sent/received before the key is rehashed.
    /// </summary>
    public long getKeyRenegotiationThreshold() {
        return keyRenegotiationThreshold;
    }

    /// <summary>
    /// Initializes a Key Exchange and sets up the transport layer.
    /// </summary>
    protected void keyExchange() {
        // Sends KEXINIT and enters kex mode, then sleeps until the NEWKEYS branch of
        // dispatchPacket sets kexState to 4; a disconnect during the wait raises 1001.
        synchronized (lock) {
            logMessage("Beginning key exchange.");
            sendKexInit();
            setKexMode(true);
            while (kexState != 4) {
                if (!isConnected()) {
                    throw new SftpException(1001, "Other end disconnected during key negotiation.");
                }
                awaitEvent();
            }
        }
    }

    private String trimToVersion(String version) {
        // Drops text before the first "SSH-", found case-insensitively: "banner\r\nSSH-2.0-x"
        // becomes "SSH-2.0-x". A string that starts with it or lacks it is returned unchanged.
        String vu = version.toUpperCase();
        int i = vu.indexOf("SSH-");
        if (i > 0) {
            return version.substring(i);
        }
        return version;
    }

    /// <summary>
    /// Calculates the exchange hash used to derive negotiated keys.
    /// </summary>
    protected void computeExchangeHash() {

        // initExchange is the subclass hook run first. The hash input is, in order: local version,
        // remote version, local KEXINIT, remote KEXINIT, server host key blob, then for group
        // exchange the size request and p and g, and finally the local and remote public values
        // and the shared secret, each as a length-prefixed string.
        initExchange();

        // Build the exchange hash buffer.
        SftpPacket hashStruct = new SftpPacket();

        hashStruct.putString(trimToVersion(localVersion));
        hashStruct.putString(trimToVersion(remoteVersion));
        hashStruct.putBlob(localKexInit);
        hashStruct.putBlob(remoteKexInit);
        hashStruct.putBlob(serverHostKeyBlob);

        if (SshAlgorithms.isGroupExchange(clientKexAlgorithm)) {
            // With useDefaultGroup only preferredGroupSize goes into the hash; min and max are
            // left out.
            if (!useDefaultGroup) {
                hashStruct.putInt(minGroupSize);
            }
            hashStruct.putInt(preferredGroupSize);
            if (!useDefaultGroup) {
                hashStruct.putInt(maxGroupSize);
            }
            // toByteArray keeps the sign byte, which gives the numbers their signed big-endian
            // form in the hash.
            hashStruct.putBlob(dhPrime.toByteArray());
            hashStruct.putBlob(dhGenerator.toByteArray());
            hashStruct.putBlob(dhPublicValue.toByteArray());
            hashStruct.putBlob(remoteDhPublicValue.toByteArray());
            hashStruct.putBlob(sharedSecret.toByteArray());
        }
        else {
            hashStruct.putBlob(dhPublicValue.toByteArray());
            hashStruct.putBlob(remoteDhPublicValue.toByteArray());
            hashStruct.putBlob(sharedSecret.toByteArray());
        }
        try {
            exchangeHash = exchangeHashAlgorithm.digest(hashStruct.toBytes());
        }
        catch (CryptoException error) {
            String message = "Failed to generate exchange hash: " + SftpException.describe(error);
            throw new SftpException(1011, message);
        }
        // Save the session id.
        if (sessionId == null) {
            // The first exchange hash of a session becomes the session id and later renegotiations
            // keep it, until resetState clears it.
            sessionId = exchangeHash;
        }
    }

    /// <summary>
    /// Returns the exchangeHash for the current session.
    /// </summary>
    /// <returns>The exchangeHash for the current session.</returns>
    public byte[] getExchangeHash() {
        // Computed on first request, so deriveKey can run without an explicit computeExchangeHash
        // call.
        if (exchangeHash == null) {
            computeExchangeHash();
        }
        return exchangeHash;
    }

    /// <summary>
    /// Returns the sessionId for the current session.
    /// </summary>
    /// <returns>The sessionId for the current session.</returns>
    public byte[] getSessionId() {
        // Also computes on first request, which sets the exchange hash as a side effect.
        if (sessionId == null) {
            computeExchangeHash();
        }
        return sessionId;
    }

    /// <summary>
    /// Derives the symmetric keys for the current session.
    /// </summary>
    protected void deriveKeys() {
        // Letters follow the key roles: A and B initial IVs, C and D encryption keys, E and F MAC
        // keys, client direction first. Each length comes from the negotiated algorithm name.
        clientIv = deriveKey('A', CipherAlgorithms.cipherBlockSize(clientCipher));
        clientEncryptionKey = deriveKey('C', CipherAlgorithms.cipherKeySize(clientCipher));
        clientMacKey = deriveKey('E', CipherAlgorithms.macDigestSize(clientMac, useBugCompatibleHmac));
        serverIv = deriveKey('B', CipherAlgorithms.cipherBlockSize(serverCipher));
        serverEncryptionKey = deriveKey('D', CipherAlgorithms.cipherKeySize(serverCipher));
        serverMacKey = deriveKey('F', CipherAlgorithms.macDigestSize(serverMac, useBugCompatibleHmac));
    }

    /// <summary>
    /// Derive various keys from the shared secret.
    /// </summary>
    /// <param name="keyType">Character representation of key type to be derived.</param>
    /// <param name="length">Length of the key to be derived.</param>
    /// <returns>Derived key.</returns>
    /// <remarks>
    /// Keys are produced by repeatedly hashing the shared secret,
    /// the exchange hash, the key type character 'A'-'F', as well as
    /// the entire key collected so far.  The result is truncated to keysize.
    /// </remarks>
    public byte[] deriveKey(char keyType, int length) throws SftpException {
        // Repeatedly hash to derive multiple blocks as needed to fill length.
        try {
            // The first block hashes the shared secret as a length-prefixed blob, the exchange
            // hash, the key letter and the session id; each later block hashes the secret, the
            // exchange hash and all key bytes produced so far. With SHA1's 20-byte digest and
            // length 32, block one fills 20 bytes, block two adds 12 and filled becomes 40, ending
            // the loop.
            byte[] result = new byte[length];
            byte[] exchNative = getExchangeHash();
			byte[] shared = sharedSecret.toByteArray();

            SftpPacket keyBuffer = new SftpPacket();
            keyBuffer.putBlob(shared);
            keyBuffer.putBytes(exchNative);
            keyBuffer.putByte((byte) keyType);
            keyBuffer.putBytes(sessionId);

            byte[] computed = exchangeHashAlgorithm.digest(keyBuffer.toBytes());

            int filled = Math.min(computed.length, length);
            System.arraycopy(computed, 0, result, 0, filled);

            while (filled < result.length) {
                SftpPacket keyData = new SftpPacket();

                keyData.putBlob(shared);
                keyData.putBytes(exchNative);
                keyData.putBytes(result, 0, filled);

                computed = exchangeHashAlgorithm.digest(keyData.toBytes());

                System.arraycopy(computed, 0, result, filled, Math.min(length - filled, computed.length));
                // filled grows by a full digest even when fewer bytes were copied, which can only
                // happen on the last pass, so the loop still ends correctly.
                filled += computed.length;
            }
            return result;
        }
        catch (CryptoException error) {
            String message = "Failed to calculate key '" + keyType + "': " + SftpException.describe(error);
            throw new SftpException(1012, message);
        }
    }

    protected void initOutboundKeys(String cipher, byte[] iv, byte[] key, String mac, byte[] macKey, String compression) throws SftpException {
        try {
            // createCipher sets outboundIv again for CTR ciphers, so this reset must stay ahead of
            // it.
            outboundIv = null;
            outboundCipher = createCipher(cipher, 1, key, iv);
            outboundBlockSize = CryptoUtil.getCipherBlockSize(outboundCipher);
            // The arcfour variants discard the first 1536 bytes of keystream by encrypting zeros
            // before the cipher carries data.
            if (cipher.equals("arcfour128") || cipher.equals("arcfour256")) {
                try {
                    outboundCipher.process(new byte[1536], 0, 1536, new byte[1536], 0);
                }
                catch (Exception ex) {
                }
            }
            if (mac.equals("none")) {
                outboundMac = null;
                outboundMacSize = 0;
            }
            else {
                // The MAC class name is the first two dash-separated parts joined: "hmac-sha1-96"
                // gives "hmacsha1", and "hmac-sha2-256" gives "hmacsha2", which is mapped to
                // "hmacsha256".
                String macType = StringUtil.join("", StringUtil.split(mac, "-"), 0, 2);
                if (macType.equals("hmacsha2")) {
                    macType = "hmacsha256";
                }
                outboundMac = CryptoUtil.getMac(macType);
                CryptoUtil.initMac(outboundMac, macKey);
                outboundMacSize = CryptoUtil.getDigestSize(outboundMac);

                //check for truncated digest.
                if (mac.indexOf("-96") > -1) {
                    // The size is held in bits and divided by 8 into bytes: a "-96" name truncates
                    // the MAC to 96 bits, which is 12 bytes on the wire.
                    outboundMacSize = 96;
                }
                outboundMacSize /= 8;
            }
            // Any compression name other than "zlib" turns compression off for this direction.
            if (compression.equals("zlib")) {
                outboundCompressor = new ZlibCompressor();
                outboundCompressBuffer = new byte[65536];
            }
            else {
                outboundCompressor = null;
                outboundCompressBuffer = null;
            }
            outboundZlibStarted = false;
        }
        catch (CryptoException error) {
            String message = "Error calculating encryption keyset: " + SftpException.describe(error);
            throw new SftpException(1006, message);
        }
    }

    /**
     * mode 0 builds the inbound cipher, any other value the outbound one.
     */
    protected SshCipher createCipher(String cipher, int mode, byte[] key, byte[] iv) throws CryptoException {
        // For a "-ctr" name, the suffix is stripped and the counter stream is produced by
        // processCipher. The counter is a clone of iv kept in inboundIv or outboundIv, so the
        // caller's array is not advanced. CTR names are rejected with 702 in FIPS mode.
        boolean ctr = cipher.endsWith("-ctr");
        CipherSpec2 cipherSpec;
        byte[] surrogateIv;
        SshCipher result;

        if (ctr) {
            if (fipsMode) {
                throw new SftpException(702, "Could not create symmetric algorithm: " + cipher + ". Not supported in FIPS mode.");
            }

            cipherSpec = CryptoUtil.createCipher(cipher.substring(0, cipher.length() - 4));
            CryptoUtil.setMode(cipherSpec, 2); //CTR

            surrogateIv = null;
        }
        else {
            cipherSpec = CryptoUtil.createCipher(cipher);
            CryptoUtil.setMode(cipherSpec, 1);

            surrogateIv = iv;
        }
        CryptoUtil.setFlags(cipherSpec, 1);

        if (mode == 0) {
            if (ctr) {
                inboundIv = iv.clone();
                // CTR decryption is done by encrypting the counter, so the inbound side also gets
                // an encryptor, and the cipher gets no IV because processCipher feeds it the
                // counter.
                result = cipherSpec.newEncryptor(key, surrogateIv);
            }
            else {
                inboundIv = null;
                result = cipherSpec.newDecryptor(key, surrogateIv);
            }
        }
        else {
            if (ctr) {
                outboundIv = iv.clone();
            }
            else {
                outboundIv = null;
            }
            result = cipherSpec.newEncryptor(key, surrogateIv);
        }
        return result;
    }

    protected void initInboundKeys(String cipher, byte[] iv, byte[] key, String mac, byte[] macKey, String compression) throws SftpException {
        try {
            inboundIv = null;
            // inboundIv was reset just before, since createCipher sets it only for CTR ciphers.
            inboundCipher = createCipher(cipher, 0, key, iv);
            inboundBlockSize = CryptoUtil.getCipherBlockSize(inboundCipher);
            if (cipher.equals("arcfour128") || cipher.equals("arcfour256")) {
                try {
                    inboundCipher.process(new byte[1536], 0, 1536, new byte[1536], 0);
                }
                catch (Exception ex) {
                }
            }
            if (mac.equals("none")) {
                inboundMac = null;
                inboundMacSize = 0;
            }
            else {
                String macType = StringUtil.join("", StringUtil.split(mac, "-"), 0, 2);
                if (macType.equals("hmacsha2")) {
                    macType = "hmacsha256";
                }

                inboundMac = CryptoUtil.getMac(macType);
                CryptoUtil.initMac(inboundMac, macKey);
                inboundMacSize = CryptoUtil.getDigestSize(inboundMac);

                if (mac.indexOf("-96") > -1) {
                    inboundMacSize = 96;
                }
                inboundMacSize /= 8;
            }
            // The MAC buffer is sized to the MAC length, empty when the MAC is "none".
            inboundMacBuffer = new byte[inboundMacSize];
            if (compression.equals("zlib")) {
                inboundDecompressor = new ZlibDecompressor();
                inboundDecompressBuffer = new byte[65536];
            }
            else {
                inboundDecompressor = null;
                inboundDecompressBuffer = null;
            }
            inboundZlibStarted = false;
        }
        catch (CryptoException error) {
            String message = "Error calculating decryption keyset: " + SftpException.describe(error);
            throw new SftpException(1006, message);
        }
    }

    /**
     * With an iv the call runs CTR mode: each output block is the input XORed with the encryption
     * of the counter, and the counter advances after each block, so iv carries state from call to
     * call and inLength must be a whole number of counter blocks. Without an iv the cipher
     * processes the range itself. The return value is the number of bytes processed.
     */
    protected int processCipher(SshCipher cipher, byte[] iv, byte[] inMem, int inOffset, int inLength, byte[] outMem, int outOffset) throws Exception {
        if (iv != null) {
            // Encrypt counter and xor with input.
            int blockSize = iv.length;
            byte[] encrypted = new byte[blockSize];
            int remaining = inLength;
            while (remaining > 0) {
                // Encrypt the counter.
                cipher.process(iv, 0, iv.length, encrypted, 0);
                for (int i = 0; i < iv.length; i++) {
                    outMem[outOffset + i] = (byte) (encrypted[i] ^ inMem[inOffset + i]);
                }
                outOffset += blockSize;
                inOffset += blockSize;
                remaining -= blockSize;
                incrementCounter(iv);
            }
        }
        else {
            inLength = cipher.process(inMem, inOffset, inLength, outMem, outOffset);
        }
        return inLength;
    }

    /// <summary>
    /// Increments the CTR counter in place.
    /// </summary>
    private void incrementCounter(byte[] counter) {
        //increment the last word of the counter.
        // Now we need to increment the rest of the counter if we wrapped.
        for (int i = counter.length - 4; i > 0; i -= 4) {
            // Treats the counter as big-endian 4-byte words and adds one with carry from the last
            // word: a last word of 0xFFFFFFFF becomes 0 and the word before it is incremented.
            long word = StringUtil.readUInt(counter, i, 4);
            word++;
            if (word <= 4294967295L) {
                StringUtil.writeUInt(word, counter, i, 4);
                break;
            }
            StringUtil.writeUInt(0L, counter, i, 4);
        }
    }

    protected int getHostKeyType() {
        // 0 when no trusted host key is set.
        return (hostKey != null && hostKey.isTrusted()) ? hostKey.getKeyType() : 0;
    }

    /// <summary>
    /// Encodes the local server host key in SSH blob format.
    /// </summary>
    /// <returns>Host key encoded in SSH blob format.</returns>
    /// <remarks>
    /// <PRE>
    ///  For "ssh-dss" keys, ([p,q,g,y]) are encoded as mpints.
    ///  For "ssh-rsa" keys, ([e,n]) are both encoded as mpints.
    /// </PRE>
    /// </remarks>
    protected byte[] encodeHostKey() {
        // Uses only the public half. new BigInteger(1, ...) re-adds the sign byte the stored
        // unsigned arrays lack, so {0x80} is written as {0x00, 0x80}. RSA writes e then n; DSA
        // writes p, q, g, y.
        SftpPacket keyBlob = new SftpPacket();
        Object keyObject = buildKeyObject(hostKey, true);
        if (keyObject instanceof RsaKeyData) {
            RsaKeyData rsa = (RsaKeyData) keyObject;
            keyBlob.putString("ssh-rsa");
            keyBlob.putBlob(new BigInteger(1, rsa.publicExponent).toByteArray());
            keyBlob.putBlob(new BigInteger(1, rsa.modulus).toByteArray());
        }
        else {
            DsaKeyData dsa = (DsaKeyData) keyObject;
            keyBlob.putString("ssh-dss");
            keyBlob.putBlob(new BigInteger(1, dsa.prime).toByteArray());
            keyBlob.putBlob(new BigInteger(1, dsa.subprime).toByteArray());
            keyBlob.putBlob(new BigInteger(1, dsa.generator).toByteArray());
            keyBlob.putBlob(new BigInteger(1, dsa.publicValue).toByteArray());
        }
        return keyBlob.toBytes();
    }

    /// <summary>
    /// Requests a new channel from the SSH server.
    /// </summary>
    protected SshChannel openChannel(String channelType) {
        return openChannel(channelType, (Object[]) null);
    }

    /// <summary>
    /// Requests a new channel from the SSH server.
    /// </summary>
    protected SshChannel openChannel(String channelType, Object[] args) {
        // The channel is registered locally before the open is sent, and sendChannelOpen removes
        // it again on refusal.
        SshChannel channel = createChannel(channelType);
        sendChannelOpen(channel, args);
        return channel;
    }

    /// <summary>
    /// Sends a channel open message (presumes that an open channel was already created by createChannel().)
    /// </summary>
    public void sendChannelOpen(SshChannel channel, Object[] args) {
        // The channel must already be in channels, since the reply is matched to it by id.
        String channelType = channel.getType();

        // Request an open channel of this type.
        SftpPacket packet = newPacket((byte) 90);
        packet.putString(channelType);
        packet.putInt(channel.getLocalId());
        packet.putInt(channel.getLocalWindow());
        packet.putInt(channel.getLocalPacketSize());

        // Write additional packet data for custom channels.
        if (channelType.equalsIgnoreCase("direct-tcpip")) {
            packet.putString((String) args[0]);
            packet.putInt(((Integer) args[1]).intValue());
            packet.putString((String) args[2]);
            packet.putInt(((Integer) args[3]).intValue());
        }
        else if (channelType.equalsIgnoreCase("forwarded-tcpip")) {
            packet.putString((String) args[0]);
            packet.putInt(((Integer) args[1]).intValue());
            packet.putString((String) args[2]);
            packet.putInt(((Integer) args[3]).intValue());
        }

        // Send the request.
        SftpPacket response = sendAndWait(packet, new byte[]{91, 92});
        // Only 91 and 92 end the wait. On confirmation the first int names our channel, followed
        // by the peer's channel id, its initial window read as unsigned, and its maximum packet
        // size.
        switch (getPacketType(response)) {
            case 91:
                // Store the remote settings.
                SshChannel tmpChan = resolveChannel(response, false);
                tmpChan.initRemote(
                    response.readInt(), //recipientId
                    response.readUnsigned(4), //remoteWindow   
                    response.readInt()); //remotePacketSize
                logMessage("Successfully opened \"" + tmpChan.getType() + "\" channel [" + tmpChan.getKey() + "].");
                onChannelReady(tmpChan);
                break;
            case 92:
                tmpChan = resolveChannel(response, false);
                // A refused channel is dropped from the table before 1020 is raised, freeing its
                // id.
                channels.remove(tmpChan.getKey());
                throw new SftpException(1020, "Could not open channel.");
        }
    }

    public SshChannel createChannel(String channelType) {
        // Check for available channels.
        int nextAvailableId = nextChannelId;
        // Ids are the strings 0 to 99, searched upward from nextChannelId with wrap: if 99 is
        // taken the next tried is 0. Returning to the start means all 100 ids are in use and 1020
        // is raised. A free nextChannelId is reused without advancing; an id is skipped only while
        // it is still in channels.
        while (ChannelRegistry.lookup(channels, "" + nextAvailableId) != null) {
            nextAvailableId++;
            nextAvailableId %= 100;
            if (nextAvailableId == nextChannelId) {
                throw new SftpException(1020, "No channels available.");
            }
        }
        nextChannelId = nextAvailableId;
        logMessage("Attempting to open \"" + channelType + "\" channel [" + nextAvailableId + "].");

        // Create the channel being opened.
        SshChannel channel = new SshChannel(this, channelType, "" + nextAvailableId);
        // A locally opened channel offers the configured maxWindowSize and maxPacketSize.
        channel.initLocal(nextAvailableId, maxWindowSize, maxPacketSize);
        ChannelRegistry.store(channels, "" + nextAvailableId, channel);
        return channel;
    }

    /// <summary>
    /// Handles a new connection request from the remote end.
    /// </summary>
    protected void handleChannelOpen(SftpPacket packet) {
        // Find next available channel id.
        int nextId = nextChannelId;
        // Same id search as createChannel, done before the request is parsed so a full table
        // raises 1020 without reading the packet.
        while (ChannelRegistry.lookup(channels, "" + nextId) != null) {
            nextId++;
            nextId %= 100;
            if (nextId == nextChannelId) {
                throw new SftpException(1020, "No channels available.");
            }
        }
        nextChannelId = nextId;

        // Get the remote channel settings.
        String channelType = packet.readString();
        int recipientId = packet.readInt();
        long remoteWindow = packet.readUnsigned(4);
        int remotePacketSize = packet.readInt();
        // Everything after the fixed fields is passed raw to onNewChannel.
        byte[] message = packet.sliceBytes(packet.getPosition(), packet.getLength() - packet.getPosition());

        // Let the user approve it.
        boolean[] approved = new boolean[]{false};
        // onNewChannel sets approved[0] to accept; leaving it false refuses the channel.
        onNewChannel("" + nextId, channelType, message, approved);

        SftpPacket confirmPacket;
        if (!approved[0]) {
            confirmPacket = SshTransport.newPacket((byte) 92);
            confirmPacket.putInt(recipientId);
            // Refusal uses reason code 2 with a fixed description and an empty language tag.
            confirmPacket.putInt(2);
            confirmPacket.putString("Connection denied by software.");
            confirmPacket.putString("");
        }
        else {
            // Create and store the channel.
            SshChannel tmpChannel = new SshChannel(this, channelType, "" + nextId);
            // Accepted incoming channels use a fixed 1 MiB window and 16384 packet size rather
            // than maxWindowSize and maxPacketSize.
            tmpChannel.initLocal(nextChannelId, 1024 * 1024, 16384);
            tmpChannel.initRemote(recipientId, remoteWindow, remotePacketSize);
            ChannelRegistry.store(channels, "" + nextId, tmpChannel);

            confirmPacket = SshTransport.newPacket((byte) 91);
            confirmPacket.putInt(tmpChannel.getRecipientId());
            confirmPacket.putInt(tmpChannel.getLocalId());
            confirmPacket.putInt(tmpChannel.getLocalWindow());
            confirmPacket.putInt(tmpChannel.getLocalPacketSize());
            // onChannelReady runs before the confirmation is sent.
            onChannelReady(tmpChannel);
        }
        sendPacket(confirmPacket);
    }

    /// <summary>
    /// Returns the channel stored under the given key.
    /// </summary>
    protected SshChannel getChannel(String key) {
        // An unknown key raises 1021 rather than returning null.
        if (!channels.containsKey(key)) {
            throw new SftpException(1021, "Invalid channel id.");
        }
        return (SshChannel) ChannelRegistry.lookup(channels, key);
    }

    /// <summary>
    /// Resolves a channelData packet into the associated channel.
    /// </summary>
    /// <param name="packet">The channel related packet.</param>
    /// <param name="adjustWindow">True to adjust the local window by the packet length.</param>
    /// <returns>The channel associated with this packet.</returns>
    protected SshChannel resolveChannel(SftpPacket packet, boolean adjustWindow) {
        // The next int of the packet is the local channel id and the key into channels; an unknown
        // id raises 1023. Reading it advances the packet, so callers read the remaining fields
        // afterwards.
        String key = "";
        key += packet.readInt();
        if (!channels.containsKey(key)) {
            throw new SftpException(1023, "Received channel message with an invalid channel id.");
        }
        SshChannel chan = (SshChannel) ChannelRegistry.lookup(channels, key);
        if (adjustWindow) {
            // The whole packet length counts against the local window. While keys are not
            // exchanged the refill is held back, and the NEWKEYS branch of dispatchPacket sends it
            // for every exhausted window.
            chan.addReceived(packet.getLength());
            if (chan.getLocalWindow() <= 0 && isKeysExchanged()) {
                sendWindowAdjust(chan);
            }
        }
        return chan;
    }

    protected void sendWindowAdjust(SshChannel channel) {
        // Refills the window back to maxWindowSize: with a window of -100 and the default 1048576
        // the adjustment is 1048676.
        int adjustSize = maxWindowSize - channel.getLocalWindow();
        SftpPacket adjustPacket = SshTransport.newPacket((byte) 93);
        adjustPacket.putInt(channel.getRecipientId());
        adjustPacket.putInt(adjustSize);
        sendPacket(adjustPacket);
        channel.addLocalWindow(adjustSize);
    }

    /// <summary>
    /// Closes a channel.
    /// </summary>
    /// <param name="channel">The channel to close.</param>
    public void closeChannel(SshChannel channel) {
        // Sends nothing to the peer itself; it only marks the channel and releases its resources.
        channel.markClosed();
        channel.releaseResources();
    }

    /// <summary>
    /// Requests a service from the remote end.
    /// </summary>
    protected void requestService(String serviceName) {
        logMessage("Requesting service: \"" + serviceName + "\".");
        // Sends message 5 and waits for 6; other packets received meanwhile are dispatched.
        SftpPacket requestService = SshTransport.newPacket((byte) 5);
        requestService.putString(serviceName);
        sendAndWait(requestService, (byte) 6);
        logMessage("Service request \"" + serviceName + "\" accepted.");
    }

    private String negotiateAlgorithm(String[] localPrefs, String[] remotePrefs, String description) {
        // chooseAlgorithm decides; null means no common algorithm and raises 1003 naming what the
        // peer offered.
        String result = chooseAlgorithm(localPrefs, remotePrefs);
        if (result == null) {
            String message = "Could not negotiate " + description + " algorithm. Remote host supports the following algorithms: \"" + StringUtil.join(remotePrefs, ",") + "\".";
            throw new SftpException(1003, message);
        }
        logMessage("Selected " + description + " algorithm \"" + result + "\".");
        return result;
    }

    /**
     * Returns the first entry of a that matches any entry of b under sameName, so a's order wins:
     * a = {x, y} and b = {y, x} gives x. Empty or disjoint lists give null.
     */
    protected static String findCommonAlgorithm(String[] a, String[] b) {
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (StringUtil.sameName(a[i], b[j])) {
                    return a[i];
                }
            }
        }
        return null;
    }

    public static int getPacketType(SftpPacket packet) {
        // The message type is the first byte of the payload.
        return packet.byteAt(0);
    }

    /**
     * Window adjust handling is kept separate so subclasses can override it.
     */
    protected void applyWindowAdjust(SshChannel channel, int size) {
        channel.addRemoteWindow(size);
    }

    /// <summary>
    /// Dispatches an SSH Packet.
    /// </summary>
    /// <param name="packet">The packet to be processed.</param>
    protected boolean dispatchPacket(SftpPacket packet) {
        // Returns true when the packet was handled, false to have it queued for receivePacket and
        // waitForPacket. When a renegotiation started by processInput meets the peer's KEXINIT,
        // kexState drops to 0 so case 20 treats it as a fresh exchange and does not send a second
        // KEXINIT.
        if (renegotiating && getPacketType(packet) == 20) {
            kexState = 0;
            renegotiating = false;
        }
        switch (getPacketType(packet)) {
            // Message 2 is ignored.
            case 2:
                break;
            case 1: {
                // DISCONNECT carries a reason code, a description and a language tag; the
                // transport is closed after logging.
                int reason = packet.readInt();
                String message = packet.readString();
                packet.readString();
                logMessage("Disconnected: [" + reason + "] " + message);
                closeTransport(false, false);
                break;
            }
            case 20:
                // A peer-initiated renegotiation is answered with our own KEXINIT first, which
                // also resets kexState to 0. Any state other than 0 or 4 means a KEXINIT in the
                // middle of an exchange and raises 13003.
                if (kexState == 4) {
                    logMessage("Server requested renegotiation of SSH session keys. Beginning key exchange.");
                    sendKexInit();
                }
                else if (kexState != 0) {
                    throw new SftpException(13003, "Received unexpected message SSH_MSG_KEXINIT during kex exchange.");
                }
                processKexInit(packet);
                // State 1 marks that both KEXINITs are known and the algorithms are chosen.
                kexState = 1;
                break;
            case 21: {
                if (kexState != 3) {
                    throw new SftpException(13003, "Received unexpected message SSH_MSG_NEWKEYS.");
                }
                // Received keys are installed first, then sent keys too when
                // sendLocalKeysAfterRemoteKeys is set; only then does the state become 4 and the
                // byte counter restart.
                onKeysReceived();
                if (sendLocalKeysAfterRemoteKeys) {
                    onKeysSent();
                }
                logMessage("Key exchange complete.");
                kexState = 4;
                bytesTransferred = 0;
                Cursor2 keys = ChannelRegistry.iterate(channels.values());
                while (keys.hasNext()) {
                    SshChannel channel = (SshChannel) keys.current();
                    // Windows exhausted during the exchange are refilled now, since resolveChannel
                    // held their adjustments back.
                    if (channel.getLocalWindow() <= 0) {
                        sendWindowAdjust(channel);
                    }
                }
                // Replays packets queued while the keys were changing.
                drainPacketQueue();
                break;
            }
            case 94: {
                // Channel data arriving during renegotiation is left to processInput's queue until
                // NEWKEYS drains it.
                if (renegotiating) {
                    return false;
                }
                SshChannel chan = resolveChannel(packet, true);
                onChannelData(chan, packet);
                break;
            }
            case 95: {
                SshChannel chan = resolveChannel(packet, true);
                onExtendedData(chan, packet);
                break;
            }
            case 96: {
                SshChannel chan = resolveChannel(packet, false);
                logMessage("Reached end of data channel [" + chan.getKey() + "].");
                onChannelEof(chan);
                break;
            }
            case 97: {
                SshChannel chan = resolveChannel(packet, false);
                // A close not yet sent from this side is answered with one (RFC 4254 5.3).
                chan.close();
                // The channel is removed by its local id after its close handling.
                channels.remove("" + chan.getLocalId());
                logMessage("SSH channel [" + chan.getKey() + "] closed.");
                onChannelClosed(chan);
                break;
            }
            case 90: {
                handleChannelOpen(packet);
                break;
            }
            case 93: {
                SshChannel chan = resolveChannel(packet, false);
                // The adjustment is added to the remote window, which releases senders waiting in
                // sendChannelData.
                int toAdjust = packet.readInt();
                applyWindowAdjust(chan, toAdjust);
                break;
            }
            case 98: {
                SshChannel chan = resolveChannel(packet, false);
                String command = packet.readString();
                boolean hasReply = packet.readBoolean();
                boolean[] matched = new boolean[]{false};
                // For this request name under puttyCompatible, the threshold is set to 0, which
                // turns off byte-count renegotiation; checkChannelRequest is not called, so
                // matched stays false and any reply is a failure.
                if (puttyCompatible && command.equalsIgnoreCase("winadj@putty.projects.tartarus.org")) {
                    keyRenegotiationThreshold = 0;
                }
                else {
                    // checkChannelRequest sets matched[0] to true to accept the request.
                    checkChannelRequest(chan, command, packet, matched);
                }
                if (hasReply) {
                    SftpPacket channelResponse;
                    // A requested reply is 99 on acceptance and 100 otherwise, addressed to the
                    // peer's channel id.
                    if (matched[0]) {
                        channelResponse = SshTransport.newPacket((byte) 99);
                    }
                    else {
                        channelResponse = SshTransport.newPacket((byte) 100);
                    }
                    channelResponse.putInt(chan.getRecipientId());
                    chan.send(channelResponse);
                }
                if (matched[0]) {
                    // onChannelRequest runs only for accepted requests, after the reply is sent.
                    onChannelRequest(chan, command, packet);
                }
                break;
            }

            default:
                // Unhandled types, such as the 6, 91 and 92 that requestService and
                // sendChannelOpen wait for, return false and are queued.
                return false;
        }
        return true;
    }

    private void drainPacketQueue() {
        synchronized (lock) {
            // The head is removed in finally whether it was handled, returned false or threw; a
            // false result stops the drain.
            while (packetQueue.size() > 0) {
                boolean didit = false;
                try {
                    didit = dispatchPacket((SftpPacket) packetQueue.elementAt(0));
                }
                finally {
                    packetQueue.removeElementAt(0);
                }
                // Stop at the first packet that could not be dispatched.
                if (!didit) {
                    break;
                }
            }
        }
    }

    protected void initCompression() {
        // Starts zlib in both directions with fresh 64 KiB buffers; the header is not yet written
        // outbound nor checked inbound.
        inboundDecompressor = new ZlibDecompressor();
        inboundDecompressBuffer = new byte[65536];
        inboundZlibStarted = false;
        outboundCompressor = new ZlibCompressor();
        outboundCompressBuffer = new byte[65536];
        outboundZlibStarted = false;
    }

    private void appendInput(byte[] inMem, int inOffset, int inLength) throws Exception {
        try {
            // A copy past the end of inputBuffer is raised as 1015.
            System.arraycopy(inMem, inOffset, inputBuffer, bufferFill, inLength);
        }
        catch (Exception e) {
            String message = "Packet processing failed: " + SftpException.describe(e);
            throw new SftpException(e, 1015, message);
        }
        bufferFill += inLength;
        if (inboundCipher != null) {
            // Only whole blocks not yet decrypted are processed: with a 16-byte block, 40 bytes
            // buffered and 16 decrypted, (40 - 16) / 16 * 16 = 16 more bytes are decrypted and the
            // remaining 8 wait for more input.
            inLength = (bufferFill - decryptedLength) / inboundBlockSize * inboundBlockSize;
            if (inLength > 0) {
                try {
                    decryptedLength += processCipher(inboundCipher, inboundIv, inputBuffer, decryptedLength, inLength, inputBuffer, decryptedLength);
                }
                catch (Exception e) {
                    String message = "Packet decryption failed: " + SftpException.describe(e);
                    throw new SftpException(1015, message);
                }
            }
        }
    }

    /// <summary>
    /// Processes incoming data from the remote end.
    /// </summary>
    /// <param name="inMem">The incoming data.</param>
    @Override
    public void processInput(byte[] inMem, boolean isEof) {
        try {
            // Input is dropped once the transport is stopped.
            if (isStopped()) {
                return;
            }
            int inLength = inMem.length;
            int inPos = 0;
            // The switch cases fall through on purpose: 0 resets the counters, 1 gathers the first
            // block, 2 the rest of the packet, and default the MAC and dispatch. A break leaves
            // the switch when the input ends mid-step, and the next call resumes at the saved
            // readState.
            while (inLength > 0) {
                switch (readState) {
                    case 0:
                        macFill = 0;
                        decryptedLength = 0;
                        bufferFill = 0;
                        packetLength = 0;
                        readState = 1;
                    case 1: {
                        // The first block is needed whole because the length field is encrypted
                        // together with it.
                        int count = Math.min(inLength, inboundBlockSize - bufferFill);
                        appendInput(inMem, inPos, count);
                        inPos += count;
                        inLength -= count;
                        if (bufferFill < inboundBlockSize) {
                            break;
                        }
                        // The length field plus its own 4 bytes is the packet size; a field of 20
                        // gives 24. It must be at least the bytes already read and at most
                        // maxPacketSize + 65536, which is 98304 by default; otherwise 1015 is
                        // raised.
                        packetLength = StringUtil.readInt(inputBuffer, 0) + 4;
                        if (packetLength < bufferFill || packetLength > (long) maxPacketSize + 65536) {
                            String message = "SSH packet verification failed: invalid packet length " + packetLength + ".";
                            throw new SftpException(1015, message);
                        }
                        // A larger buffer keeps the bytes read so far and replaces the old one for
                        // later packets too.
                        if (packetLength > inputBuffer.length) {
                            byte[] tmp = new byte[packetLength];
                            System.arraycopy(inputBuffer, 0, tmp, 0, bufferFill);
                            inputBuffer = tmp;
                        }
                        readState = 2;
                    }
                    case 2: {
                        int count = Math.min(inLength, packetLength - bufferFill);
                        appendInput(inMem, inPos, count);
                        inPos += count;
                        inLength -= count;
                        if (bufferFill < packetLength) {
                            break;
                        }
                        readState = 3;
                    }

                    default: {
                        // MAC bytes follow the packet and are not decrypted, so they bypass
                        // appendInput.
                        if (inboundMacSize > 0) {
                            int count = Math.min(inLength, inboundMacSize - macFill);
                            System.arraycopy(inMem, inPos, inboundMacBuffer, macFill, count);
                            macFill += count;
                            inPos += count;
                            inLength -= count;
                        }
                        // Runs once all MAC bytes are in; with no MAC it runs at once.
                        if (macFill >= inboundMacSize) {
                            if (inboundMac != null) {
                                inboundMac.reset();
                                byte[] temp = StringUtil.intToBytes(inboundSequence);
                                inboundMac.update(temp, 0, temp.length, temp, 0);
                                // Same layout as the sendPacket MAC: sequence number, then the
                                // decrypted packet from byte 0 to packetLength. The bytes are
                                // compared one by one and any difference raises 1015.
                                inboundMac.update(inputBuffer, 0, packetLength, inputBuffer, 0);
                                //NOTE: MACs must always be hashed on unencrypted data.
                                inboundMac.absorb(ByteConstants.EMPTY, 0, 0);
                                temp = CryptoUtil.finishMac(inboundMac);
                                for (int i = 0; i < inboundMacSize; i++) {
                                    if (temp[i] != inboundMacBuffer[i]) {
                                        String message = "SSH packet verification failed: HMAC mismatch (sequence number " + inboundSequence + ").";
                                        throw new SftpException(1015, message);
                                    }
                                }
                            }
                            // The sequence advances for every packet that passes, with or without
                            // a MAC.
                            inboundSequence++;
                            // The payload skips the 5 header bytes and the trailing padding:
                            // packetLength 24 with padding 9 leaves 10 bytes starting at offset 5.
                            byte[] allData = StringUtil.subArray(inputBuffer, 5, packetLength - 5 - inputBuffer[4]);
                            if (inboundDecompressor != null) {
                                int start = 0;
                                if (!inboundZlibStarted) {
                                    // Ensure the packet is in ZLib format.
                                    String dataError = null;
                                    // The zlib header must name method 8 (deflate), use a window
                                    // field of at most 7, set no preset dictionary, and make
                                    // CMF*256 + FLG divisible by 31. The two header bytes are
                                    // checked and skipped only on the first compressed packet.
                                    int cmf = (int) allData[0] & 255;
                                    int flg = (int) allData[1] & 255;
                                    if ((cmf & 15) != 8) {
                                        dataError = "Unsupported compression algorithm, or stream is not in zlib format.";
                                    }
                                    else if (cmf > 127) {
                                        dataError = "Unsupported LZ77 window size.";
                                    }
                                    else if ((flg & 32) == 32) {
                                        dataError = "Dictionaries are not supported.";
                                    }
                                    else if (((cmf << 8) + flg) % 31 != 0) {
                                        dataError = "FCHECK value is incorrect.";
                                    }
                                    if (dataError != null) {
                                        throw new SftpException(1016, dataError);
                                    }
                                    inboundZlibStarted = true;
                                    start = 2;
                                }
                                inboundDecompressor.setInput(allData, start, allData.length - start);
                                int fill = 0;
                                do {
                                    // Inflates into the fixed 64 KiB buffer until the decompressor
                                    // reports no input left.
                                    fill += inboundDecompressor.inflate(inboundDecompressBuffer, fill, inboundDecompressBuffer.length - fill);
                                }
                                while (inboundDecompressor.remaining() > 0);
                                allData = StringUtil.subArray(inboundDecompressBuffer, 0, fill);
                            }
                            // readState returns to 0 before dispatch, so the next bytes start a
                            // new packet even if dispatch throws.
                            readState = 0;
                            SftpPacket incoming = new SftpPacket(allData);
                            incoming.rewind();
                            logPacket(incoming, false);
                            // Packets dispatchPacket does not handle are queued, and waiters are
                            // woken either way.
                            if (!dispatchPacket(incoming)) {
                                packetQueue.addElement(incoming);
                            }
                            ChannelRegistry.wakeAll(lock);
                            if (kexState == 4) {
                                bytesTransferred += packetLength;
                                // Byte-count renegotiation: sendKexInit drops kexState to 0, and
                                // setting it back to 4 lets other packets keep flowing until the
                                // peer's KEXINIT arrives and dispatchPacket resets the state
                                // through renegotiating.
                                if (bytesTransferred >= keyRenegotiationThreshold && keyRenegotiationThreshold > 0 && !renegotiating) {
                                    logMessage("Key renegotiation threshold exceeded. Beginning key renegotiation.");
                                    sendKexInit();
                                    renegotiating = true;
                                    kexState = 4;
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
        catch (Exception e) {
            // Any failure, including MAC and length errors, goes to handleError, with
            // non-SftpException errors wrapped first.
            handleError((e instanceof SftpException) ? e : new SftpException(e));
        }
    }

    private void logPacket(SftpPacket packet, boolean sending) {
        // Outgoing dumps start at byte 5, past the header sendPacket fills in; incoming payloads
        // start at 0. totalSize rounds up to whole 16-byte rows: 20 bytes give 32, two rows with
        // the second padded with blanks.
        if (logPackets) {
            StringBuffer sb = new StringBuffer();
            StringBuffer ascii = new StringBuffer();
            sb.append("[SSH] ").append(sending ? "Outgoing" : "Incoming").append(" packet type ");

            int offset = sending ? 5 : 0;
            byte[] allData = packet.getBuffer();
            int rem = packet.getLength() - offset;
            int totalSize = rem + (16 - rem % 16);

            sb.append("(" + (int) allData[offset] + ")");
            String packetName = "Unknown";
            // Known type numbers get their protocol names; anything else is logged as "Unknown".
            switch (allData[offset]) {
                case 1:
                    packetName = "SSH_MSG_DISCONNECT";
                    break;
                case 2:
                    packetName = "SSH_MSG_IGNORE";
                    break;
                case 3:
                    packetName = "SSH_MSG_UNIMPLEMENTED";
                    break;
                case 4:
                    packetName = "SSH_MSG_DEBUG";
                    break;
                case 5:
                    packetName = "SSH_MSG_SERVICE_REQUEST";
                    break;
                case 6:
                    packetName = "SSH_MSG_SERVICE_ACCEPT";
                    break;
                case 20:
                    packetName = "SSH_MSG_KEXINIT";
                    break;
                case 21:
                    packetName = "SSH_MSG_NEWKEYS";
                    break;
                case 30:
                    packetName = "SSH_MSG_KEXDH_INIT";
                    break;
                case 31:
                    packetName = "SSH_MSG_KEXDH_REPLY";
                    break;
                case 32:
                    packetName = "SSH_MSG_KEX_DH_GEX_INIT";
                    break;
                case 33:
                    packetName = "SSH_MSG_KEX_DH_GEX_REPLY";
                    break;
                case 34:
                    packetName = "SSH_MSG_KEX_DH_GEX_REQUEST";
                    break;
                case 50:
                    packetName = "SSH_MSG_USERAUTH_REQUEST";
                    break;
                case 51:
                    packetName = "SSH_MSG_USERAUTH_FAILURE";
                    break;
                case 52:
                    packetName = "SSH_MSG_USERAUTH_SUCCESS";
                    break;
                case 53:
                    packetName = "SSH_MSG_USERAUTH_BANNER";
                    break;
                case 60:
                    packetName = "SSH_MSG_USERAUTH_PK_OK";
                    break;
                case 61:
                    packetName = "SSH_MSG_USERAUTH_INFO_RESPONSE";
                    break;
                case 63:
                    packetName = "SSH_MSG_USERAUTH_GSSAPI_EXCHANGE_COMPLETE";
                    break;
                case 64:
                    packetName = "SSH_MSG_USERAUTH_GSSAPI_ERROR";
                    break;
                case 65:
                    packetName = "SSH_MSG_USERAUTH_GSSAPI_ERRTOK";
                    break;
                case 66:
                    packetName = "SSH_MSG_USERAUTH_GSSAPI_MIC";
                    break;
                case 80:
                    packetName = "SSH_MSG_GLOBAL_REQUEST";
                    break;
                case 81:
                    packetName = "SSH_MSG_REQUEST_SUCCESS";
                    break;
                case 82:
                    packetName = "SSH_MSG_REQUEST_FAILURE";
                    break;
                case 90:
                    packetName = "SSH_MSG_CHANNEL_OPEN";
                    break;
                case 91:
                    packetName = "SSH_MSG_CHANNEL_OPEN_CONFIRMATION";
                    break;
                case 92:
                    packetName = "SSH_MSG_CHANNEL_OPEN_FAILURE";
                    break;
                case 93:
                    packetName = "SSH_MSG_CHANNEL_WINDOW_ADJUST";
                    break;
                case 94:
                    packetName = "SSH_MSG_CHANNEL_DATA";
                    break;
                case 95:
                    packetName = "SSH_MSG_CHANNEL_EXTENDED_DATA";
                    break;
                case 96:
                    packetName = "SSH_MSG_CHANNEL_EOF";
                    break;
                case 97:
                    packetName = "SSH_MSG_CHANNEL_CLOSE";
                    break;
                case 98:
                    packetName = "SSH_MSG_CHANNEL_REQUEST";
                    break;
                case 99:
                    packetName = "SSH_MSG_CHANNEL_SUCCESS";
                    break;
                case 100:
                    packetName = "SSH_MSG_CHANNEL_FAILURE";
                    break;
            }
            sb.append(packetName).append(".");
            if (logPacketBytes) {
                for (int i = 0; i < totalSize; ) {
                    sb.append("\r\n");
                    // Each row starts with its offset in 4 hex digits; bytes 32 to 126 appear as
                    // characters in the ASCII column and all others as '.'.
                    sb.append(StringUtil.toHex(i, 4, true));
                    sb.append("  ");
                    ascii.setLength(0); //reset
                    for (int j = 0; j < 16; j++, i++) {
                        char target;
                        if (i < rem) {
                            sb.append(StringUtil.toHex(allData[offset + i], 1, true));
                            target = (allData[offset + i] >= 32 && allData[offset + i] <= 126) ? (char) allData[offset + i] : '.';
                        }
                        else {
                            sb.append("  "); //two SPACEs.
                            target = ' ';
                        }
                        sb.append(' ');
                        ascii.append(target);
                    }
                    sb.append("  ").append(ascii.toString());
                }
            }
            logMessage(sb.toString());
        }
    }

    /**
     * No-op hooks that subclasses override to act on channel EOF and extended data.
     */
    protected void onChannelEof(SshChannel channel) {
    }

    protected void onExtendedData(SshChannel channel, SftpPacket packet) {
    }

    /**
     * Called first in computeExchangeHash, before any hash input is read.
     */
    public abstract void initExchange();

    /**
     * Called when NEWKEYS arrives at kexState 3.
     */
    protected abstract void onKeysReceived() throws SftpException;

    /**
     * Called during NEWKEYS handling only when sendLocalKeysAfterRemoteKeys is set.
     */
    protected abstract void onKeysSent() throws SftpException;

    /**
     * Returns the algorithm to use from the local and remote lists, or null to fail negotiation
     * with 1003.
     */
    protected abstract String chooseAlgorithm(String[] local, String[] remote);

    protected abstract void onChannelClosed(SshChannel channel);

    protected abstract void onChannelData(SshChannel channel, SftpPacket packet);

    protected abstract void onChannelRequest(SshChannel channel, String command, SftpPacket packet);

    /**
     * Sets va[0] to true to accept the request.
     */
    protected abstract void checkChannelRequest(SshChannel channel, String command, SftpPacket packet, boolean[] va);

    /**
     * Sets va[0] to true to approve the incoming channel.
     */
    protected abstract void onNewChannel(String key, String channelType, byte[] message, boolean[] va);

    /**
     * Receives g^x mod p each time setDhPrivateValue stores a private value.
     */
    public abstract void onLocalDhPublicValue(BigInteger value);

    protected abstract void logMessage(String message);

    protected abstract void onChannelReady(SshChannel channel);

    /**
     * Receives the local KEXINIT payload, from byte 5 of the packet, for the exchange hash.
     */
    public abstract void onLocalKexInit(byte[] data);

    /**
     * Receives the remote KEXINIT bytes before processKexInit parses them.
     */
    public abstract void onRemoteKexInit(byte[] data);

    /**
     * Called with the local version before it is sent.
     */
    public abstract void writeVersion(String version);

    /**
     * Receives the text exchangeVersions read, ending with the remote version line.
     */
    public abstract void writeLine(String line);
}
