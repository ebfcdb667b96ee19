/*
 * Server-side SSH session that holds the host key, algorithm lists, version string and options,
 * which configure reads and writes by name. It hands these to each SshServerConnection that
 * createConnection builds for a socket. Callbacks from connections go to the SshServerListener
 * registered through attach, when one is set. The channel table is shared by all connections:
 * onChannelOpened fills it, and onChannelClosed and onDisconnected empty it, so getChannel and
 * closeChannel reach channels of every connection.
 */
package PriviVo;

import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class SshServer extends SshSession {
   /**
    * The defaults come from SshAlgorithms; the String[] setters below replace them with filtered
    * lists.
    */
   private String[] kexAlgorithms = SshAlgorithms.KEX_ALGORITHMS;
   private String[] macAlgorithms = SshAlgorithms.MAC_ALGORITHMS;
   private String[] encryptionAlgorithms = SshAlgorithms.CIPHER_ALGORITHMS;
   private String[] publicKeyAlgorithms = SshAlgorithms.PUBLIC_KEY_ALGORITHMS;
   private String[] compressionAlgorithms = SshAlgorithms.COMPRESSION_ALGORITHMS;
   private KeyStoreEntry hostKey;
   /**
    * Maps each channel's getId value to its SshChannel, across all connections.
    */
   private Hashtable channels = new Hashtable();
   private String sshVersionString;
   private boolean shutdownOnEof;
   /**
    * Stored here and passed to each new connection; nothing else in this class reads it.
    */
   private long keyRenegotiationThreshold;
   private Vector channelList;
   private String banner;
   private int gssapiMechanisms;
   private String kerberosSpn;
   private boolean logSshPackets;
   private SshServerListener listener;

   public KeyStoreEntry getHostKey() {
      return this.hostKey;
   }

   public void setHostKey(KeyStoreEntry value) {
      this.hostKey = value;
   }

   @Override
   public void attach(Object eventTarget) {
      // Any other object is ignored and leaves the current listener in place.
      if(eventTarget instanceof SshServerListener) {
         this.listener = (SshServerListener)eventTarget;
      }
   }

   public String[] getCompressionAlgorithms() {
      return this.compressionAlgorithms;
   }

   public String[] getEncryptionAlgorithms() {
      return this.encryptionAlgorithms;
   }

   public String[] getKexAlgorithms() {
      return this.kexAlgorithms;
   }

   public String[] getMacAlgorithms() {
      return this.macAlgorithms;
   }

   public String[] getPublicKeyAlgorithms() {
      // With a host key set, only the algorithm matching its key type is offered: type 1 gives
      // ssh-rsa and anything else ssh-dss. The configured publicKeyAlgorithms list applies only
      // while no host key is set.
      return this.hostKey != null?(this.hostKey.getKeyType() == 1?new String[]{"ssh-rsa"}:new String[]{"ssh-dss"}):this.publicKeyAlgorithms;
   }

   public String getCompressionAlgorithmsString() {
      return StringUtil.join(",", this.getCompressionAlgorithms());
   }

   public String getEncryptionAlgorithmsString() {
      return StringUtil.join(",", this.getEncryptionAlgorithms());
   }

   public String getKexAlgorithmsString() {
      return StringUtil.join(",", this.getKexAlgorithms());
   }

   public String getMacAlgorithmsString() {
      return StringUtil.join(",", this.getMacAlgorithms());
   }

   public String getPublicKeyAlgorithmsString() {
      return StringUtil.join(",", this.getPublicKeyAlgorithms());
   }

   public String getBanner() {
      return this.banner;
   }

   public Vector getChannelList() {
      return this.channelList;
   }

   public int getGssapiMechanisms() {
      return this.gssapiMechanisms;
   }

   public void setGssapiMechanisms(int value) {
      this.gssapiMechanisms = value;
   }

   @Override
   public String getUsername() {
      // Returns the Kerberos SPN value; the KerberosSPN get in configure and createConnection both
      // read it through this method.
      return this.kerberosSpn;
   }

   public void setKerberosSpn(String value) {
      this.kerberosSpn = value;
   }

   public boolean isLogSshPackets() {
      return this.logSshPackets;
   }

   public void setKeyRenegotiationThreshold(long value) {
      this.keyRenegotiationThreshold = value;
   }

   public long getKeyRenegotiationThreshold() {
      return this.keyRenegotiationThreshold;
   }

   @Override
   protected String configure(ConfigOption option) {
      // Each branch answers a get with the current value; otherwise it stores the option value and
      // falls through to return the empty string. Names not listed here go to the superclass.
      if(option.hasName("ServerSSHVersion") || option.hasName("ServerSSHVersionString")) {
         if(option.isGet()) {
            return this.getSshVersionString();
         }

         this.setSshVersionString(option.getValue());
      } else if(option.hasName("ShutdownChannelOutputOnEOF")) {
         if(option.isGet()) {
            // Concatenating with "" turns the boolean into "true" or "false".
            return this.shutdownOnEof + "";
         }

         this.shutdownOnEof = option.getBoolValue();
      } else if(option.hasName("SSHEncryptionAlgorithms")) {
         if(option.isGet()) {
            return this.getEncryptionAlgorithmsString();
         }

         this.setEncryptionAlgorithms(option.getValue());
      } else if(option.hasName("SSHMacAlgorithms")) {
         if(option.isGet()) {
            return this.getMacAlgorithmsString();
         }

         this.setMacAlgorithms(option.getValue());
      } else if(option.hasName("SSHCompressionAlgorithms")) {
         if(option.isGet()) {
            return this.getCompressionAlgorithmsString();
         }

         this.setCompressionAlgorithms(option.getValue());
      } else if(option.hasName("SSHKeyExchangeAlgorithms")) {
         if(option.isGet()) {
            return this.getKexAlgorithmsString();
         }

         this.setKexAlgorithms(option.getValue());
      } else if(option.hasName("SSHPublicKeyAlgorithms")) {
         if(option.isGet()) {
            return this.getPublicKeyAlgorithmsString();
         }

         this.setPublicKeyAlgorithms(option.getValue());
      } else if(option.hasName("GSSAPIMechanisms")) {
         if(option.isGet()) {
            return this.getGssapiMechanisms() + "";
         }

         this.setGssapiMechanisms(option.getIntValue());
      } else if(option.hasName("KerberosSPN")) {
         if(option.isGet()) {
            return this.getUsername();
         }

         this.setKerberosSpn(option.getValue());
      } else if(option.hasName("LogSSHPackets")) {
         if(option.isGet()) {
            return this.logSshPackets + "";
         }

         this.logSshPackets = option.getBoolValue();
      } else if(option.hasName("KeyRenegotiationThreshold")) {
         if(option.isGet()) {
            return this.getKeyRenegotiationThreshold() + "";
         }

         this.setKeyRenegotiationThreshold(option.getLongValue());
      } else {
         if(!option.hasName("UserAuthBanner")) {
            return super.configure(option);
         }

         // The banner is kept per connection, looked up by the option's connection id. When no
         // such connection exists, both get and set do nothing and "" is returned.
         SshServerConnection username = (SshServerConnection)this.getConnection(option.getConnectionId());
         if(username != null) {
            if(option.isGet()) {
               return username.getInstructions();
            }

            username.setInstructions(option.getValue());
         }
      }

      return "";
   }

   public String getSshVersionString() {
      return this.sshVersionString;
   }

   public void setSshVersionString(String value) {
      // A version string the transport does not recognise is rejected with error 1002, and the old
      // value stays.
      if(!SshTransport.matchesVersion(value)) {
         String ex = "Unrecognized remote SSH version string format: " + value;
         throw new SftpException(1002, ex);
      } else {
         this.sshVersionString = value;
      }
   }

   public String getAllowedMethods() {
      return this.getAuthMethods();
   }

   public void setCompressionAlgorithms(String value) {
      // Splits the comma list, then the String[] overload stores whatever SshAlgorithms filters it
      // down to.
      this.setCompressionAlgorithms(StringUtil.split(value, ",", true));
   }

   public void setEncryptionAlgorithms(String value) {
      this.setEncryptionAlgorithms(StringUtil.split(value, ",", true));
   }

   public void setKexAlgorithms(String value) {
      this.setKexAlgorithms(StringUtil.split(value, ",", true));
   }

   public void setMacAlgorithms(String value) {
      this.setMacAlgorithms(StringUtil.split(value, ",", true));
   }

   public void setPublicKeyAlgorithms(String value) {
      this.setPublicKeyAlgorithms(StringUtil.split(value, ",", true));
   }

   public void setCompressionAlgorithms(String[] value) {
      // The stored list is the filter's output, not the array passed in.
      this.compressionAlgorithms = SshAlgorithms.filterCompressions(value);
   }

   public void setEncryptionAlgorithms(String[] value) {
      this.encryptionAlgorithms = SshAlgorithms.filterCiphers(value);
   }

   public void setKexAlgorithms(String[] value) {
      this.kexAlgorithms = SshAlgorithms.filterKexAlgorithms(value);
   }

   public void setMacAlgorithms(String[] value) {
      this.macAlgorithms = SshAlgorithms.filterMacs(value);
   }

   public void setPublicKeyAlgorithms(String[] value) {
      this.publicKeyAlgorithms = SshAlgorithms.filterPublicKeys(value);
   }

   @Override
   public void setListening(boolean value) throws SftpException {
      // Acts only on a change of state. Only turning listening on needs a host key that is present
      // and isTrusted; otherwise it fails with error 1301.
      if(value != this.isListening()) {
         if(value && (this.hostKey == null || !this.hostKey.isTrusted())) {
            throw new SftpException(1301, "No server certificate specified or no private key found.");
         }

         super.setListening(value);
      }

   }

   public SshChannel getChannel(String channelId) {
      // An unknown id throws error 1021 instead of returning null, so closeChannel and
      // onChannelEof also throw for an id missing from the table.
      if(!this.channels.containsKey(channelId)) {
         throw new SftpException(1021, "Invalid channel id.");
      } else {
         return (SshChannel)ChannelRegistry.get(this.channels, channelId);
      }
   }

   public void closeChannel(String channelId) {
      SshChannel channel = this.getChannel(channelId);
      // Sends EOF first, then closes, both on the channel taken from the shared table.
      channel.sendEof();
      channel.close();
   }

   @Override
   protected SshBase createConnection(Socket socket, String connectionId) {
      // Each setting is handed to the new connection now. Later setter calls on this server
      // replace only this server's fields and are not passed on to connections already created.
      SshServerConnection connection = new SshServerConnection(this, socket, connectionId);
      connection.setHostKey(this.hostKey);
      connection.setCompressionAlgorithms(this.getCompressionAlgorithms());
      connection.setEncryptionAlgorithms(this.getEncryptionAlgorithms());
      connection.setKexAlgorithms(this.getKexAlgorithms());
      connection.setMacAlgorithms(this.getMacAlgorithms());
      connection.setPublicKeyAlgorithms(this.getPublicKeyAlgorithms());
      connection.setSshVersion(this.sshVersionString);
      connection.setGssapiMechanisms(this.getGssapiMechanisms());
      connection.setKerberosSpn(this.getUsername());
      // The packet-log flag goes through the connection's config string, for example
      // "LogSSHPackets=true".
      connection.config("LogSSHPackets=" + this.isLogSshPackets());
      connection.setAllowedMethods(this.getAllowedMethods());
      connection.setKeyRenegotiationThreshold(this.getKeyRenegotiationThreshold());
      return connection;
   }

   /**
    * Running a connection here only resets its state. The cast requires the object to be the
    * SshServerConnection that createConnection built.
    */
   @Override
   protected void runConnection(Object base) {
      ((SshServerConnection)base).resetState();
   }

   @Override
   protected void onConnectionRequest(String connectionId, int port, boolean[] result) {
      // result is an out parameter the listener may fill; without a listener it keeps the caller's
      // values.
      if(this.listener != null) {
         this.listener.fireConnectionRequest(connectionId, port, result);
      }

   }

   public void onPortForward(String connectionId, String address, int port) {
   }

   public void onChannelEof(String connectionId, String channelId) {
      // With ShutdownChannelOutputOnEOF set, the channel is closed before the listener hears of
      // the EOF.
      if(this.shutdownOnEof) {
         this.closeChannel(channelId);
      }

      if(this.listener != null) {
         this.listener.fireSSHChannelEOF(connectionId, channelId);
      }

   }

   public void onForwardRequest(String connectionId, String boundAddress, int[] boundPort, boolean[] reply) {
   }

   public void onUserAuthRequest(String connectionId, String username, String service, String method, String publicKeyAlgorithm, boolean[] hasSignature, boolean[] continueProcessing, String[] responses) {
      if(this.listener != null) {
         // hasSignature, continueProcessing and responses are arrays the listener can write
         // answers into; without a listener they keep the caller's values.
         this.listener.fireSSHUserAuthRequest(connectionId, username, service, method, publicKeyAlgorithm, hasSignature, continueProcessing, responses);
      }

   }

   public void onChannelOpenRequest(String connectionId, String channelId, String originatorAddress, byte[] originatorPort, boolean[] allow) {
      if(this.listener != null) {
         // allow is likewise answered by the listener, and is left untouched when none is
         // attached.
         this.listener.fireSSHChannelOpenRequest(connectionId, channelId, originatorAddress, originatorPort, allow);
      }

   }

   public void onChannelData(String connectionId, String channelId, byte[] data) {
      if(this.listener != null) {
         this.listener.fireSSHChannelDataIn(connectionId, channelId, data);
      }

   }

   public void onChannelRequest(String connectionId, String channelId, String requestType, byte[] data, boolean[] wantReply) {
      if(this.listener != null) {
         // wantReply is passed through for the listener to read or set.
         this.listener.fireSSHChannelRequest(connectionId, channelId, requestType, data, wantReply);
      }

   }

   public void onChannelRequested(String connectionId, String channelId, String requestType, byte[] data) {
      if(this.listener != null) {
         this.listener.fireSSHChannelRequested(connectionId, channelId, requestType, data);
      }

   }

   public void onServiceRequest(String connectionId, String serviceName, boolean[] allow) {
      if(this.listener != null) {
         this.listener.fireSSHServiceRequest(connectionId, serviceName, allow);
      }

   }

   public void onStatus(String connectionId, String message) {
      if(this.listener != null) {
         this.listener.fireSSHStatus(connectionId, message);
      }

   }

   public void onChannelClosed(String connectionId, SshChannel channel) {
      // The entry is removed before the listener runs, so getChannel inside the callback throws
      // for this id.
      this.channels.remove(channel.getId());
      if(this.listener != null) {
         this.listener.fireSSHChannelClosed(connectionId, channel.getId());
      }

   }

   public void onChannelOpened(String connectionId, SshChannel channel) {
      // The channel is registered before the listener runs, so the callback can already look it up
      // with getChannel.
      ChannelRegistry.put(this.channels, channel.getId(), channel);
      if(this.listener != null) {
         this.listener.fireSSHChannelOpened(connectionId, channel.getId());
      }

   }

   @Override
   protected void onConnected(String connectionId, int port, String message) {
      if(this.listener != null) {
         this.listener.fireConnected(connectionId, port, message);
      }

   }

   @Override
   protected void onDisconnected(String connectionId, int status, String message) {
      // Drop every channel of the closed connection from the server's channel table.
      Cursor2 enumChannels = ChannelRegistry.iterate(((SshServerConnection)this.getConnection(connectionId)).getChannels().values());

      while(enumChannels.hasNext()) {
         SshChannel channel = (SshChannel)enumChannels.current();
         // Null entries are skipped; removing an id already gone from the table changes nothing.
         if(channel != null) {
            this.channels.remove(channel.getId());
         }
      }

      // The listener hears of the disconnect only after the table has been cleaned.
      if(this.listener != null) {
         this.listener.fireDisconnected(connectionId, status, message);
      }

   }
}
