package PriviVo;

import java.math.BigInteger;
import java.net.Socket;

/**
 * Server-side SSH connection with a single client.
 * <p>
 * This class implements the server side of the SSH protocol and reports its events to the owning {@link SshServer}.</p>
 */
public class SshServerConnection extends SshTransport implements Cloneable {

  // Properties.

  private SshServer server = null;
  /**
   * A string holding a server-specific identifier for this particular SSHServerConnection object.
   * The connectionKey is required for all callbacks.
   */
  protected String connectionKey = null;

  /*
   * If the client makes this number of unsuccessful authentication attempts, the connection with it will be shut down.
   * A zero or negative value means no limit on the number of unsuccessful authentication attempts.
   */
  private int maxAuthAttempts = 3;

  // Authentication attempt count, set through setAuthAttempts.
  private int authAttempts = 0;

  private String username = "";
  private String instructions = "";

  public String getConnectionKey() { return connectionKey; }

  public void setAuthAttempts(int attempts) { this.authAttempts = attempts; }

  public String getAllowedMethods() { return getAuthMethods(); }
  public void setAllowedMethods(String allowedMethods) { setAuthMethods(allowedMethods); }

  @Override
  public String getUsername() { return username; }
  public void setUsername(String username) { this.username = username; }

  public String getInstructions() { return instructions; }
  public void setInstructions(String inst) { this.instructions = inst; }

  /**
   * The amount of time that can elapse before a lack of response causes a timeout.
   * <p>
   * The value must be positive.</p>
   */
  @Override
  public void setTimeout(int value) {
    if (value <= 0) {
      throw new SftpException(202,
        "Timeout must be a positive value.");
    }
    super.setTimeout(value);
  }

  // Methods.

  /**
   * Package-private constructor: No user public constructor
   */
  SshServerConnection(Object sshObject, Socket clientSocket, String connectionKey) {
    super(sshObject, clientSocket, connectionKey);

    if (sshObject instanceof SshServer)
      this.server = (SshServer) sshObject;

    this.connectionKey = connectionKey;
  }

  /**
   * Runs the handshake, authenticates the client and starts the session.
   */
  @Override
  protected void resetState() {
    try {
      startKeyExchange(true);
      super.resetState();

      synchronized (lock) {
        drainPacketQueue();
      }

      // start session right away
      startSession();

    } catch (Exception exc) {
      logMessage("SSH handshake failed: " + SftpException.describe((exc)));
      // close the session
      try {
        closeSession(false, false);
      }
      catch (SftpException exc2) {
        // ignore exceptions occurred. The connection already failed or timed out
      }
    }
  }

  @Override
  public void onLocalDhPublicValue(BigInteger value) {
    remoteDhPublicValue = value;
  }

  public void setPeerDhPublicValue(BigInteger value) {
    dhPublicValue = value;
  }

  @Override
  public void initExchange() {
    sharedSecret = dhPublicValue.modPow(dhPrivateValue, dhPrime);
  }

  @Override
  public void writeVersion(String value) {
    remoteVersion = value;
  }

  @Override
  public void writeLine(String value) {
    localVersion = value;
  }

  @Override
  public void onLocalKexInit(byte[] value) {
    remoteKexInit = value;
  }

  @Override
  public void onRemoteKexInit(byte[] value) {
    localKexInit = value;
  }

  public String getAuthName() {
    return server.getKeyboardInteractiveName();
  }

  public java.util.Vector getPromptList() {
    return server.getKeyboardInteractivePrompts();
  }

  /**
   * Chooses the algorithm to use from the two algorithm lists.
   * @param localAlgs The first list of algorithms.
   * @param remoteAlgs The second list of algorithms.
   * @return The name of the algorithm selected.
   */
  @Override
  protected String chooseAlgorithm(String[] localAlgs, String[] remoteAlgs) {
    return findCommonAlgorithm(remoteAlgs, localAlgs);
  }

  /**
   * Raised when a KEXINIT message is received from the client.
   * @param clientKexInit The packet received from the client.
   */
  @Override
  protected void processKexInit(SftpPacket clientKexInit) {
    super.processKexInit(clientKexInit);

    if (!SshAlgorithms.isGroupExchange(clientKexAlgorithm)) {
      initKeyExchange();
      // wait for Diffie-Hellman Key exchange initialization packet
    } // otherwise wait until the client sends its Diffie-Hellman Group Exchange message for safe-prime group generation.
  }

  /**
   * Processes the dh group negotiation.
   * @param packet The packet in which the client requested this exchange.
   * @param groupExchangeV10 the flag if sending and receiving the obsolete Diffie-Hellman Group Exchange packet.
   */
  protected void handleGroupExchangeRequest(SftpPacket packet, boolean groupExchangeV10) {
    useDefaultGroup = groupExchangeV10;

    // parse the client's request
    minGroupSize = (groupExchangeV10) ? 1024 : packet.readInt();
    preferredGroupSize = packet.readInt();
    maxGroupSize = (groupExchangeV10) ? 8192 : packet.readInt();

    logMessage("Received Diffie-Hellman group exchange request (" + minGroupSize + "<" +
      preferredGroupSize + "<" + maxGroupSize + ").");

    // find the appropriate dh group
    int dhGroup = -1;
    for (int i = 0; i < SshAlgorithms.KEY_SIZES.length; i++) {
      if (SshAlgorithms.KEY_SIZES[i] >= preferredGroupSize) {
        dhGroup = i;
        break;
      }
    }
    if (dhGroup < 0) {
      if (preferredGroupSize < 1024) {
        // impossible to find the suitable group exchange
        dhGroup = 0;
      }
      else {
        // select the strongest key size from the available sizes
        dhGroup = SshAlgorithms.KEY_SIZES.length - 1;
      }
    }

    //Diffie-Hellman for Key-Exchange: safe prime of the selected group.
    dhPrime = new BigInteger(SshAlgorithms.DH_PRIMES[dhGroup], 16);
    //Diffie-Hellman for Key-Exchange: generator
    dhGenerator = new BigInteger("2", 10);

    int realKeySize = dhPrime.bitLength();

    // calculate private value
    initDhExchange(dhPrime.bitLength());

    logMessage("Sending Diffie-Hellman group exchange init message. Server selected" +
      " safe prime with order of " + realKeySize + " bits.");

    // send the safe prime and the generator to the client
    SftpPacket groupExchangeInit = newPacket((byte) 31);
    // multiple precision integer : prime number in big-endian byte order
    groupExchangeInit.writeBytes(dhPrime.toByteArray());
    // multiple precision integer : positive integer greater than 1
    groupExchangeInit.writeBytes(dhGenerator.toByteArray());
    // sending the packet
    sendPacket(groupExchangeInit, true);
  }

  /**
   * Initializes Diffie-Hellman Key Exchange.
   */
  protected void initDhExchange(int primeLength) {
    // initialize exchange
    try {
      if (clientKexAlgorithm.equals(SshAlgorithms.KEX_GROUP_EXCHANGE_SHA256)) {
        exchangeHashAlgorithm =
          CryptoUtil.getHash("SHA256");
      }
      else {// SHA1
        exchangeHashAlgorithm =
          CryptoUtil.getHash("SHA1");
      }
      // generate the server's private value
      setDhPrivateValue(new BigInteger(CryptoUtil.randomBytes(primeLength / 8)));
    } catch (ProtocolException e) {
      throw new SftpException(1006,
        "Cannot set diffie-hellman group: " + SftpException.describe(e));
    }
  }

  /**
   * Performs the Diffie-Hellman key exchange.
   * @param kexInit The packet passed from the client on which the key exchange is based.
   */
  protected void handleDhKeyExchange(SftpPacket kexInit) {

    // publish the public host key blob
    byte[] hostKeyBlob = encodeHostKey();
    setServerHostKeyBlob(hostKeyBlob);

    // client DH public value (e)
    setPeerDhPublicValue(new BigInteger(1, kexInit.readBytes()));
    computeExchangeHash();

    try {
      // send kex_reply packet
      SftpPacket kexReply = newPacket(
        (byte) ((SshAlgorithms.isGroupExchange(clientKexAlgorithm)) ?
                33 : 31));
      // multiple precision integer: server public host key and certificates (K_S)
      kexReply.writeBytes(hostKeyBlob);
      // multiple precision integer: server DH public value (f)
      kexReply.writeBytes(getRemoteDhPublicValue().toByteArray());
      // string: signature of H
      signData(kexReply, getExchangeHash());
      logMessage("Sending Diffie-Hellman key exchange reply.");
      // sending the packet
      sendPacket(kexReply, true);

      logMessage("Diffie-Hellman key exchange complete.");

      deriveKeys();

      // if remote party initiates key exchange then answer with the local keys.
      if (!sendLocalKeysAfterRemoteKeys)
        onKeysSent();

    } catch (Exception exc) {
      throw new SftpException(1000, "Diffie-Hellman key exchange failed: " +
        SftpException.describe(exc));
    }
  }

  @Override
  protected void onKeysReceived() throws SftpException {
    logMessage("Received new key packet from client. Setting client keys.");
    super.initInboundKeys(clientCipher, clientIv, clientEncryptionKey, clientMac, clientMacKey,
      clientCompression);
  }

  @Override
  protected void onKeysSent() {
    logMessage("Sending new key packet to client. Setting server keys.");

    /*
     * NewKeysMessage: gets sent to inform that the new keys are in place.
     */
    SftpPacket newKeys = newPacket((byte) 21);
    sendPacket(newKeys, true);
    initOutboundKeys(serverCipher, serverIv, serverEncryptionKey, serverMac, serverMacKey,
      serverCompression);
  }

  /**
   * Attempts to open a new channel of the given type.
   *
   * @param channelType The type of the new channel.
   */
  @Override
  public SshChannel createChannel(String channelType) {

    int channelId = nextChannelId;

    while (ChannelRegistry.get(channels, channelId + "") != null) {
      channelId++;
      channelId %= 100;
      if (channelId == nextChannelId) {
        throw new SftpException(1020, "No channels available.");
      }
    }

    nextChannelId = channelId;
    String channelIdStr = nextChannelId + "";
    String fullChannelName = connectionKey + "." + channelIdStr;

    // try to open a channel
    logMessage("Attempting to open \"" + channelType + "\" channel [" + fullChannelName + "].");
    SshChannel channel = new SshChannel(this, channelType, fullChannelName);
    channel.initLocal(nextChannelId,
      getMaxWindowSize(), getMaxPacketSize());
    ChannelRegistry.put(channels, channelIdStr, channel);

    return channel;
  }

  /**
   * Processes a CHANNEL_OPEN message from the client.
   */
  @Override
  protected void handleChannelOpen(SftpPacket packet) {

    // find an available channel number
    int channelId = nextChannelId;
    boolean channelLimitExceed = false;
    while (ChannelRegistry.get(channels, channelId + "") != null) {
      channelId++;
      channelId %= 100;
      if (channelId == nextChannelId) {
        // assume that the limit has been reached
        channelLimitExceed = true;
        break;
      }
    }
    nextChannelId = channelId; // set the number for the next channel
    String channelIdStr = nextChannelId + "";

    // full channel name
    String fullChannelName = connectionKey + "." + channelIdStr;

    // read values sent by the client
    String type = packet.readString();

    /**
     * uint32 sender channel of the client.
     */
    int senderChannelId = packet.readInt();
    /**
     * uint32 initial window size of the client.
     */
    long initialWindowSize = packet.readInt();
    /**
     * uint32 Maximum packet size of the client.
     */
    int packetSize = packet.readInt();

    // read channel type data
    byte[] additionalData = packet.getBytes(packet.getPosition(), packet.getLength() - packet.getPosition());

    // ask the connection whether the new channel should be created
    boolean[] allow = new boolean[]{false};
    if (!channelLimitExceed)
      onNewChannel(fullChannelName, type, additionalData, allow);

    //Sending the reply to the client.
    SftpPacket reply;
    if (!allow[0]) {

      /**
       * byte SSH_MSG_CHANNEL_OPEN_FAILURE
       */
      reply = newPacket((byte) 92);
      /**
       * uint32 recipient channel of the client.
       */
      reply.writeInt(senderChannelId);

      if (channelLimitExceed) {
        /**
         * uint32 reason code
         * uint32 SSH_OPEN_RESOURCE_SHORTAGE
         */
        reply.writeInt(4);
        /**
         * string description (ISO-10646 UTF-8)
         */
        reply.writeString("No channels available.");
      } else {
        /**
         * uint32 reason code
         * uint32 SSH_OPEN_ADMINISTRATIVELY_PROHIBITED
         */
        reply.writeInt(2);
        /**
         * string description (ISO-10646 UTF-8)
         */
        reply.writeString("Connection denied by software.");
      }

      /**
       * string language tag
       */
      reply.writeString("");

    } else {
      SshChannel channel = new SshChannel(this, type, fullChannelName);
      channel.initLocal(nextChannelId,
        1048576, 16384);
      channel.initRemote(senderChannelId, initialWindowSize, packetSize);
      ChannelRegistry.put(channels, channelIdStr, channel);

      /**
       * byte SSH_MSG_CHANNEL_OPEN_CONFIRMATION
       */
      reply = newPacket((byte) 91);
      /**
       * uint32 recipient channel of the client.
       */
      reply.writeInt(channel.getRemoteId());
      /**
       * uint32 sender channel of the server.
       */
      reply.writeInt(channel.getLocalId());
      /**
       * uint32 initial window size of the server.
       */
      reply.writeInt(channel.getLocalWindowSize());
      /**
       * uint32 Maximum packet size of the server.
       */
      reply.writeInt(channel.getLocalMaxPacketSize());

      onChannelReady(channel);

    }

    sendPacket(reply);
  }

  private void handleServiceRequest(SftpPacket packet) {
    /**
     * string service name
     */
    String serviceName = packet.readString();
    boolean[] allow = new boolean[]{false};
    /**
     * Asks the server whether the service is available.
     */
    server.fireServiceRequest(connectionKey, serviceName, allow);
    if (!allow[0]) {
      // reject server request
      disconnect(7,
        "Service \"" + serviceName + "\" is not available.");

    } else {
      // accept server request
      SftpPacket svcAccept = newPacket((byte) 6);
      svcAccept.writeString(serviceName);
      sendPacket(svcAccept);
    }
  }

  /**
   * Wait for the USERAUTH_REQUEST packet from the client and initiates the authentication process.
   */
  private void drainPacketQueue() {
    int attempts = 0;
    while (true) {
      // wait for authentication requests from client. See USERAUTH_REQUEST packet
      SftpPacket authRequest = waitForType((byte) 50);
      String username = authRequest.readString();
      String serviceName = authRequest.readString();
      String methodName = authRequest.readString().toLowerCase();
      String[] availableMethods = new String[]{getAllowedMethods()};
      boolean[] authenticated = new boolean[]{false};
      boolean[] changed = new boolean[]{false};

      if (methodName.equalsIgnoreCase("none")) {
        /*
         * The authentication request packet can contain the "none" authentication method to silently
         * probe the authentication methods supported by the server.
         */
        performAuthAttempt(username, serviceName, methodName, "", authenticated, changed, availableMethods);
        // send the allowed methods and read the next request
        if (!authenticated[0]) {
          sendAuthResult(availableMethods, false);
          // read the next message
          authRequest = waitForType((byte) 50);
          username = authRequest.readString();
          serviceName = authRequest.readString();
          methodName = authRequest.readString();

        }
      }

      if (methodName.equalsIgnoreCase("none")) {
        // do nothing, wait for the next message
      } else {

        String[] permittedMethods = StringUtil.split(availableMethods[0], ",");

        /*
         * Check whether the method is allowed.
         */
        if (!StringUtil.contains(permittedMethods, methodName)) {
          /*
           * The method is not allowed: the list of allowed methods is sent at the end of the loop.
           */
        } else if (methodName.equalsIgnoreCase("password")) {
          /*
           * password authentication.
           */
          /**
           * boolean indicates the changed password type message.
           */
          authRequest.readBoolean();
          /**
           * string password (ISO-10646 UTF-8)
           */
          String password = authRequest.readString();

          performAuthAttempt(username, serviceName, methodName, password, authenticated, changed, availableMethods);

        } else if (methodName.equalsIgnoreCase("publickey")) {
          /*
           * PUBLIC KEY authentication.
           */
          /**
           * boolean indicates whether a signature is included.
           */
          boolean isBlob = authRequest.readBoolean();
          /**
           * string public key algorithm name
           */
          String algorithm = authRequest.readString();
          /**
           * string key blob
           */
          byte[] keyBlob = authRequest.readBytes();

          String password =
            StringUtil.toText(StringUtil.formatKeyBlock(keyBlob, "SSH2 PUBLIC KEY", 4));
          performAuthAttempt(username, serviceName, methodName, password, authenticated, changed, availableMethods);

          // if client authentication succeeded then check signature
          if (authenticated[0]) {
            //if was authorized then verify if signature is valid
            if (!isBlob) {
              // no signature yet: answer with PK_OK and wait for the signed request
              SftpPacket pkRequest = newPacket((byte) 60);
              /**
               * string public key algorithm name
               */
              pkRequest.writeString(algorithm);
              /**
               * string public key blob
               */
              pkRequest.writeBytes(keyBlob);
              // wait for the USERAUTH_REQUEST packet from the client again
              authRequest = sendAndWait(pkRequest, (byte) 50);
              // skip user name, service name and method name
              authRequest.readString();
              authRequest.readString();
              authRequest.readString().toLowerCase();

              byte[] queriedKeyBlob = keyBlob;
              isBlob = authRequest.readBoolean();
              algorithm = authRequest.readString();
              keyBlob = authRequest.readBytes();
              // the signed request must carry the key that was authorized
              if (!java.util.Arrays.equals(queriedKeyBlob, keyBlob))
                isBlob = false;
            }

            if (isBlob) {
              // check signature if it is valid for the public key in the request.
              KeyStoreEntry keyBlobIdentifier =
                new KeyStoreEntry(10, keyBlob, "", "*");

              SftpPacket signedData = new SftpPacket();
              /**
               * string session identifier
               */
              signedData.writeBytes(getSessionId());

              byte[] data = authRequest.getBytes(/* offset */0, authRequest.getPosition());

              signedData.writeRaw(data);

              byte[] signedDataBytes = signedData.toByteArray();

              /**
               * string client's signature
               */
              authenticated[0] = verifySignature(keyBlobIdentifier, algorithm, authRequest.readBytes(), signedDataBytes);

            } else {
              // unauthorized: only public key auth. was attempted
              authenticated[0] = false;
            }
          }
        } else if (methodName.equalsIgnoreCase("keyboard-interactive")) {
          /*
           * keyboard-interactive authentication.
           */
          SftpPacket userAuthInfoReqPacket = newPacket((byte) 60);
          /**
           * string name (ISO-10646 UTF-8)
           */
          userAuthInfoReqPacket.writeEncodedString("", "UTF8");
          /**
           * string instruction (ISO-10646 UTF-8)
           */
          userAuthInfoReqPacket.writeEncodedString(getAuthName(), "UTF8");
          /**
           * string language tag
           */
          userAuthInfoReqPacket.writeString("");

          java.util.Vector promptList = getPromptList();
          /**
           * int num-prompts
           */
          userAuthInfoReqPacket.writeInt(promptList.size());
          for (int i = 0; i < promptList.size(); ++i) {
            AuthPrompt prompt = (AuthPrompt) promptList.get(i);

            /**
             * string prompt[1] (ISO-10646 UTF-8)
             */
            userAuthInfoReqPacket.writeEncodedString(prompt.getPrompt(), "UTF8");
            /**
             * boolean echo[1]
             */
            userAuthInfoReqPacket.writeBoolean(prompt.isEcho());
          }

          SftpPacket authReply = sendAndWait(userAuthInfoReqPacket, (byte) 61);

          /**
           * int num-responses
           */
          int responseCount = authReply.readInt();
          // the number of responses must match the number of prompts sent to the client.
          if (responseCount != promptList.size()) {
            responseCount = 0;
            authenticated[0] = false;
          }
          // call performAuthAttempt for each response provided to the server.
          for (int i = 0; i < responseCount; i++) {
            /**
             * string response[1] (ISO-10646 UTF-8)
             */
            String response = authReply.readEncodedString("UTF8");
            performAuthAttempt(username, serviceName, "keyboard-interactive-" + (i + 1), response, authenticated, changed, availableMethods);
            // if response was invalid then break
            if (!authenticated[0])
              break;
          }
          if (authenticated[0])
            performAuthAttempt(username, serviceName, "keyboard-interactive", "", authenticated, changed, availableMethods);
        }
      }

      // if the server allows the client to authenticate, an SSH_MSG_USERAUTH_SUCCESS
      // packet shall be sent.
      if (authenticated[0]) {
        SftpPacket authSuccessPacket = newPacket((byte) 52);
        sendPacket(authSuccessPacket);

        if (clientCompression.equals("zlib@openssh.com"))
          initCompression();
        // authentication is ok and greeting packet was sent to client.
        // stop to receive authentication packets from the client.
        break;
      }
      // if the server does not allow the client to authenticate, an
      // SSH_MSG_USERAUTH_FAILURE packet shall be sent.
      sendAuthResult(availableMethods, changed[0]);

      // handle the maximum allowable number of the authentication attempts from client
      if (maxAuthAttempts > 0 && ++attempts >= maxAuthAttempts) {

        disconnect(11,
          "The maximum number of authentication attempts has been reached.");

        throw new SftpException(
          1300, "Could not authenticate client.");
      }
    }

  }

  @Override
  protected boolean isKeysExchanged() {
    return super.isKeysExchanged() && !renegotiating;
  }

  /**
   * Sends a USERAUTH_FAILURE message with the allowed methods.
   */
  private void sendAuthResult(String[] availableMethods, boolean partialSuccess) {
    SftpPacket resultPacket = newPacket((byte) 51);
    /**
     * string allowed authentication methods
     */
    resultPacket.writeString(availableMethods[0]);
    /**
     * boolean partial success
     */
    resultPacket.writeBoolean(partialSuccess);
    sendPacket(resultPacket);
  }

  /**
   * Fires the authentication request and sends the instructions banner, if any.
   */
  private void performAuthAttempt(String username, String service, String method,
                                 String password, boolean[] allow, boolean[] partialSuccess, String[] allowedMethods) {
    instructions = "";
    verifyAuth(username, service, method, password, allow, partialSuccess, allowedMethods);

    // send instructions, if any
    if (instructions.length() > 0) {
      SftpPacket infoPacket = newPacket((byte) 53);
      /**
       * string message in ISO-10646 UTF-8 encoding
       */
      infoPacket.writeBytes(StringUtil.toUtf8Bytes(instructions));
      /**
       * string language tag
       */
      infoPacket.writeString("us-en");
      instructions = "";
      sendPacket(infoPacket);
    }
  }

  @Override
  protected void applyWindowAdjust(SshChannel channel, int bytesToAdd) {
    super.applyWindowAdjust(channel, bytesToAdd);
    synchronized (channel) {
      sendChannelData(channel, channel.getPendingData());
    }
  }

  @Override
  protected boolean dispatchPacket(SftpPacket packet) {

    boolean isProcessed;

    if (kexState != 4) {
      isProcessed = dispatchKexPacket(packet);

    } else {

      switch (getPacketType(packet)) {
      case 5: {

        handleServiceRequest(packet);
        isProcessed = true;
        break;
      }
      case 80: {
        handleGlobalRequest(packet);
        isProcessed = true;
        break;
      }
      default:
        isProcessed = super.dispatchPacket(packet);
      }
    }
    return isProcessed;
  }

  private boolean dispatchKexPacket(SftpPacket packet) {
    boolean isProcessed = true;

    // skip the first key exchange packet if necessary
    if (kexState == 1 && algorithmsMismatch && getPacketType(packet) != 2) {
      // drop first guessed method
      algorithmsMismatch = false;
      logMessage("Drop the first key exchanging packet.");
    } else {

      if (SshAlgorithms.isGroupExchange(clientKexAlgorithm)) {
        switch (getPacketType(packet)) {
        // Handles the group exchange messages
        case 34: {
          if (kexState != 1) {
            throw new SftpException(13003, "Received unexpected message " +
              "SSH_MSG_KEX_DH_GEX_REQUEST from client.");
          }
          handleGroupExchangeRequest(packet, false);
          kexState = 2;
          break;
        }
        case 30: {
          if (kexState != 1) {
            throw new SftpException(13003, "Received unexpected message " +
              "SSH_MSG_KEX_DH_GEX_REQUEST_OLD from client.");
          }
          handleGroupExchangeRequest(packet, true);
          kexState = 2;
          break;
        }
        case 32: {
          if (kexState != 2) {
            throw new SftpException(13003, "Received unexpected message " +
              "SSH_MSG_KEX_DH_GEX_INIT from client.");
          }
          handleDhKeyExchange(packet);
          kexState = 3;
          break;
        }
        default:
          isProcessed = super.dispatchPacket(packet);
        }
      } else {

        switch (getPacketType(packet)) {
        // Handles the key exchange initialization message.
        case 30: {
          if (kexState != 1) { // the message is only expected at the start of the key exchange.
            throw new SftpException(13003,
              "Received unexpected message SSH_MSG_KEXDH_INIT from client.");
          }
          logMessage("Received Diffie-Hellman key exchange initialization request from client.");
          handleDhKeyExchange(packet);
          kexState = 3;
          break;
        }
        default:
          isProcessed = super.dispatchPacket(packet);
        }
      }
    }
    return isProcessed;
  }

  protected void handleGlobalRequest(SftpPacket request) {
    /**
     * string request name, in ISO-10646 UTF-8 encoding
     */
    String reqName = request.readString();
    /**
     * boolean want reply
     */
    boolean wantReply = request.readBoolean();
    boolean responded = false;

    // process remote port forwarding request
    if (reqName.equals("tcpip-forward")) {
      /**
       * string address to bind (ISO-10646 UTF-8)
       */
      String addr = request.readString();
      /**
       * uint32 port number to bind
       */
      int[] port = new int[]{request.readInt()};
      boolean[] bound = new boolean[]{false};
      // process the request and open the forwarding port
      bindRemoteForward(addr, port, bound);

      if (bound[0]) {
        responded = true;
        /**
         * byte SSH_MSG_REQUEST_SUCCESS
         */
        // if successfully created - send success message to client
        if (wantReply) {
          SftpPacket reply = newPacket((byte) 81);
          reply.writeInt(port[0]);
          sendPacket(reply);
        }
      }
    }
    // process cancel remote port forwarding request
    else if (reqName.equals("cancel-tcpip-forward")) {
      /**
       * string address to bind (ISO-10646 UTF-8)
       */
      String addr = request.readString();
      /**
       * uint32 port number to bind
       */
      int port = request.readInt();
      cancelRemoteForward(addr, port);
      responded = true;

      if (wantReply) {
        SftpPacket reply = newPacket((byte) 81);
        sendPacket(reply);
      }
    }

    // responds failure if not responded before
    if (!responded && wantReply) {
      /**
       * byte SSH_MSG_REQUEST_FAILURE
       */
      SftpPacket reply = newPacket((byte) 82);
      sendPacket(reply);
    }
  }

  /**
   * Sends channel data, keeping the part that does not fit into the remote window in the channel.
   */
  @Override
  protected void sendChannelData(SshChannel channel, byte[] data, int offset, int count) {

    // store the current position in the input data
    int index = 0;
    while (index < count) {

      if (channel.getRemoteWindowSize() != 0 && !channel.isClosed()) {

        // send the block depending on the remote party window size
        synchronized (lock) {

          // compose the data packet
          int packetLength = Math.min(Math.min(count - index,
            channel.getRemoteMaxPacketSize() - 48),
            channel.getRemoteWindowSize());

          /*
           * CHANNEL_DATA message.
           */
          SftpPacket dataPacket = newPacket((byte) 94);
          /**
           * uint32 recipient channel of the client.
           */
          dataPacket.writeInt(channel.getRemoteId());
          /**
           * [4 bytes] Length [bytes] Data
           */
          dataPacket.writeByteRange(data, offset + index, packetLength);
          sendPacket(dataPacket);
          // increment the sent data index
          index += packetLength;

          // decrease the remote window size
          channel.decreaseRemoteWindow(packetLength);
        }
      }else {
        // not able to send data to the remote side - keep it in the channel
        // acquire lock for writing data, to insure that no other thread
        // can access the Channel buffer
        synchronized (channel) {
          channel.addPendingData(data, offset + index, count - index);
        }
        // stop to send data
        break;
      }
    }
  }


  @Override
  public void reportError(int level, String message) {
    server.fireError(connectionKey, level, message);
  }

  @Override
  public void reportWarning(int level, String message) {
    server.fireWarning(connectionKey, level, message);
  }

  protected void verifyAuth(String userName, String serviceName, String methodName, String password, boolean[] authenticated, boolean[] changed, String[] availableMethods) {
    server.fireUserAuthRequest(connectionKey, userName, serviceName, methodName, password, authenticated, changed, availableMethods);
  }

  @Override
  protected void onChannelReady(SshChannel channel) {
    server.fireChannelOpened(connectionKey, channel);
  }

  @Override
  protected void onChannelEof(SshChannel channel) {
    server.fireChannelEof(connectionKey, channel);
  }

  @Override
  protected void onChannelData(SshChannel channel, SftpPacket data) {
    server.fireChannelData(connectionKey, channel.getChannelId(), data.readBytes());
  }

  @Override
  protected void checkChannelRequest(SshChannel channel, String requestName, SftpPacket data, boolean[] accepted) {
    server.fireChannelRequest(connectionKey, channel.getChannelId(), requestName, data.toByteArray(), accepted);
  }

  @Override
  protected void onChannelRequest(SshChannel channel, String requestName, SftpPacket data) {
    server.fireChannelRequestReceived(connectionKey, channel.getChannelId(), requestName, data.toByteArray());
  }

  @Override
  protected void logMessage(String message) {
    server.fireLog(connectionKey, message);
  }

  @Override
  protected void onChannelClosed(SshChannel channel) {
    server.fireChannelClosed(connectionKey, channel.getChannelId());
  }

  @Override
  protected void onNewChannel(String channelKey, String channelType, byte[] data, boolean[] accepted) {
    server.fireChannelOpenRequest(connectionKey, channelKey, channelType, data, accepted);
  }

  public void bindRemoteForward(String address, int[] port, boolean[] bound) {
    server.fireTcpipForwardRequest(connectionKey, address, port, bound);
  }

  public void cancelRemoteForward(String address, int port) {
    server.fireCancelTcpipForward(connectionKey, address, port);
  }

  @Override
  public Object clone() {
    throw new SftpException(702, "Clone is not supported by SSHConnection.");
  }

}
