/*
 * Exposes an FTPS client on top of an FtpsCore engine. The constructor pushes default settings
 * into the engine, and every property accessor forwards to it, turning StatusException into
 * ElvoVoException. Each operation first passes a one-time runtime-key check, which may show a
 * blocking dialog, and then runs the engine call. The engine calls back through the fire methods,
 * which copy their arguments into event objects for the single registered listener. If the
 * listener throws, the failure becomes an error event and is also reported to the engine. A
 * listener must be registered before an operation starts, or that operation's callbacks are
 * dropped.
 */
package elvovo;

import RalvoTix.LicenseManager;
import RalvoTix.FtpsEventSink;
import RalvoTix.StatusException;
import RalvoTix.FtpsCore;

public class Ftps implements FtpsEventSink, java.io.Serializable {
    private transient String lastValue = null;
    /**
     * Sole owner of the protocol state; every getter, setter and operation reads or writes through
     * it, and dispose releases it.
     */
    private FtpsCore engine = null;
    /**
     * One listener slot, filled by addFtpsEventListener; while it is null every fire method
     * returns without building an event. Being transient, it is null again after deserialization.
     */
    private transient FtpsEventListener eventListener = null;
    /**
     * Handed to the runtime-key check on the first operation; null when the no-argument
     * constructor is used.
     */
    private String licenseKey = null;
    
    /**
     * Once true, operations skip the key check. It is set after a successful check and also after
     * the dialog path, so the dialog appears at most once per instance.
     */
    private boolean evaluationNotified = false;
    
    /**
     * Only used to build the dialog; checkLicense clears it on its first run, whatever the
     * outcome.
     */
    private android.content.Context context;
    
    /**
     * Builds the engine, tells it whether a Looper exists, and writes defaults while the engine's
     * initializing flag is raised.
     */
    public Ftps(android.content.Context context, String licenseKey) {
        this.licenseKey = licenseKey;
        try {
            this.context = context;            
            // This object is passed in both roles, so the engine's callbacks come back into the
            // fire methods below.
            engine = new FtpsCore(this, this);
            // Raised only for the block of default writes; it is lowered after the catch, so it is
            // cleared even when a setter throws.
            engine.initializing = true;
            
            // Only when the engine asks does it learn whether the constructing thread has a
            // Looper; the answer reflects this thread, not the thread that later calls operations.
            if(engine.isLooperAware()) {
                engine.setLooperAvailable(android.os.Looper.myLooper() != null);
            }

            // Strings start empty, overwrite off, passive on, timeout 60, and SSL start mode and
            // transfer mode 0. Remote port and start byte are left at the engine's own values.
            this.engine.setAccount("");
            this.engine.setLocalFile("");
            this.engine.setOverwrite(false);
            this.engine.setPassive(true);
            this.engine.setPassword("");
            this.engine.setRemoteFile("");
            this.engine.setRemoteHost("");
            this.engine.setRemotePath("");
            this.engine.setSSLStartMode(0);
            this.engine.setTimeout(60);
            this.engine.setTransferMode(0);
            this.engine.setUser("");
        }
        catch (StatusException exc) {}
        // Reached even when a default write failed, because the empty catch swallows the
        // StatusException and leaves whatever defaults were already applied.
        engine.initializing = false;
    }
    
    /**
     * No context and no key, so a failed key check rethrows instead of showing a dialog.
     */
    public Ftps() {
        this(null, null);
    }
    
    /**
     * Same as the full constructor without a context: a failed key check surfaces as a
     * RuntimeException from the first operation.
     */
    public Ftps(String licenseKey) {
        this(null, licenseKey);
    }
    

    /**
     * Every setter passes the value straight to the core and rethrows a core StatusException as
     * ElvoVoException.
     */
    public void setCommand(String command) throws ElvoVoException {
        try {
            this.engine.setCommand(command);
        }
        catch (StatusException exc) {
            throw new ElvoVoException(exc);
        }
    }

    
    public boolean isConnected(){
        return this.engine.isConnected();
    }

        
    public void setConnected(boolean connected)  throws ElvoVoException {
        try {
            this.engine.setConnected(connected);
        }
        catch (StatusException exc) {
            throw new ElvoVoException(exc);
        }
    }

    
    /**
     * Each call builds a new DirEntryList around the engine's current listing, flagged true like
     * the read-only lists in this package.
     */
    public DirEntryList getDirList(){
        return new DirEntryList(this.engine.getDirList(), true);
    }

    
    public String getLastReply(){
        return this.engine.getLastReply();
    }

    
    public String getLocalFile(){
        return this.engine.getLocalFile();
    }

        
    public void setLocalFile(String localFile)  throws ElvoVoException {
        try {
            this.engine.setLocalFile(localFile);
        }
        catch (StatusException exc) {
            throw new ElvoVoException(exc);
        }
    }

        
    public void setOverwrite(boolean overwrite)  throws ElvoVoException {
        try {
            this.engine.setOverwrite(overwrite);
        }
        catch (StatusException exc) {
            throw new ElvoVoException(exc);
        }
    }

        
    public void setPassive(boolean passive)  throws ElvoVoException {
        try {
            this.engine.setPassive(passive);
        }
        catch (StatusException exc) {
            throw new ElvoVoException(exc);
        }
    }

        
    public void setPassword(String password)  throws ElvoVoException {
        try {
            this.engine.setPassword(password);
        }
        catch (StatusException exc) {
            throw new ElvoVoException(exc);
        }
    }

    
    public String getRemoteFile(){
        return this.engine.getRemoteFile();
    }

        
    public void setRemoteFile(String remoteFile)  throws ElvoVoException {
        try {
            this.engine.setRemoteFile(remoteFile);
        }
        catch (StatusException exc) {
            throw new ElvoVoException(exc);
        }
    }

        
    public void setRemoteHost(String remoteHost)  throws ElvoVoException {
        try {
            this.engine.setRemoteHost(remoteHost);
        }
        catch (StatusException exc) {
            throw new ElvoVoException(exc);
        }
    }

    
    public String getRemotePath(){
        return this.engine.getRemotePath();
    }

        
    public void setRemotePath(String remotePath)  throws ElvoVoException {
        try {
            this.engine.setRemotePath(remotePath);
        }
        catch (StatusException exc) {
            throw new ElvoVoException(exc);
        }
    }

        
    /**
     * Not given a default in the constructor, so until this is called the engine's own port value
     * applies.
     */
    public void setRemotePort(int remotePort)  throws ElvoVoException {
        try {
            this.engine.setRemotePort(remotePort);
        }
        catch (StatusException exc) {
            throw new ElvoVoException(exc);
        }
    }

        
    public void setSSLStartMode(int SSLStartMode)  throws ElvoVoException {
        try {
            this.engine.setSSLStartMode(SSLStartMode);
        }
        catch (StatusException exc) {
            throw new ElvoVoException(exc);
        }
    }

        
    /**
     * The offset is passed as a String; the engine parses or rejects it, and a rejection arrives
     * as ElvoVoException.
     */
    public void setStartByte(String startByte)  throws ElvoVoException {
        try {
            this.engine.setStartByte(startByte);
        }
        catch (StatusException exc) {
            throw new ElvoVoException(exc);
        }
    }

        
    public void setTimeout(int timeout)  throws ElvoVoException {
        try {
            this.engine.setTimeout(timeout);
        }
        catch (StatusException exc) {
            throw new ElvoVoException(exc);
        }
    }

        
    public void setTransferMode(int transferMode)  throws ElvoVoException {
        try {
            this.engine.setTransferMode(transferMode);
        }
        catch (StatusException exc) {
            throw new ElvoVoException(exc);
        }
    }

        
    public void setUser(String user)  throws ElvoVoException {
        try {
            this.engine.setUser(user);
        }
        catch (StatusException exc) {
            throw new ElvoVoException(exc);
        }
    }

        // Without a valid runtime key, shows the evaluation notice when a context is available, else rethrows.
        private void checkLicense() {
            // Only RuntimeException is caught, so any other failure of the check passes straight
            // up to the calling operation.
            try {
                LicenseManager.checkRuntimeKey(17, Ftps.class, licenseKey);
            } catch (RuntimeException e) {
                // Logged on both paths, before deciding between rethrowing and showing the dialog.
                android.util.Log.e("IP*Works! SSL V9", e.getMessage());
                // With no context there is nothing to show a dialog on, so the caller's operation
                // aborts with this exception. Because evaluationNotified stays false, the next
                // operation runs the check again.
                if(context == null) {
                  throw(e);
                } else {
                    String message = "";
                    message += "IP*Works! SSL V9 (Ftps component).\r\n";
                    message += "This application uses an evaluation version of the component. ";
                    message += "You may test it for a period of 30 days as specified in the Licensing ";
                    message += "Agreement.  Further use requires a license.  For more information, ";
                    message += "please visit www.vendor.example.";
                    // Blocks here when the current thread had no Looper; see showDialog.
                    showDialog(message);
                    evaluationNotified = true;
                }
            } finally {
                // Dropping the context here means a later check can never show a dialog; it can
                // only rethrow.
                context = null;
            }
        }
        
        // On a thread without a looper, runs a temporary looper until the dialog is dismissed.
        private void showDialog(String message) {
            // Remembered so that only a Looper created here is quit afterwards; a Looper that
            // already belonged to the thread is left running.
            boolean quitLooper = android.os.Looper.myLooper() == null;
            if(quitLooper) {
              android.os.Looper.prepare();
            }
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            // Bound to the current thread's Looper, which may be the one just prepared, so posted
            // runnables run inside the loop below.
            final android.os.Handler handler = new android.os.Handler();
            final boolean fQuitLooper = quitLooper;
            final android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface di, int i) {
                  di.dismiss();
                  if(fQuitLooper) {
                    // Quits on the next turn of the loop rather than inside onClick, so the
                    // dismiss finishes first; Looper.loop then returns and showDialog exits.
                    handler.post(new Runnable() {
                      public void run() {
                        android.os.Looper.myLooper().quit();
                      }
                    });
                  }
                }
            };
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK", listener);
            // The show is posted rather than called directly so that it runs once loop() is
            // dispatching, and loop() keeps this thread blocked until OK is pressed.
            if(quitLooper) {
              handler.post(new Runnable() {
                public void run() {
                  builder.show();
                }
              });
              android.os.Looper.loop();
              android.util.Log.d("SSL","Out of looper!");
            } else {
              // A thread that already has a Looper gets the dialog queued and returns at once,
              // without waiting for the user.
              builder.show();
            }
        }

        /**
         * Passes a configuration string to the engine and returns its reply. It needs the key
         * check like any operation. Only StatusException is wrapped; a RuntimeException from
         * checkLicense escapes unwrapped.
         */
        public String config(String configurationString) throws ElvoVoException {
            try {
                // On the first call, a passing check or the dialog path sets the flag, so later
                // calls skip straight to the engine. A rethrown RuntimeException leaves the flag
                // false and skips the engine call.
                if(!evaluationNotified) {
                    checkLicense();
                    evaluationNotified = true;
                }
                // Reached only after the check has returned normally or was already done.
                return engine.config(configurationString);
            }
            catch(StatusException exc) {  throw new ElvoVoException(exc); }
        }
    

        /**
         * Same gate as config; the name is passed to the engine unchanged, and any engine
         * rejection becomes ElvoVoException.
         */
        public void deleteFile(String fileName) throws ElvoVoException {
            try {
                if(!evaluationNotified) {
                    checkLicense();
                    evaluationNotified = true;
                }
                engine.deleteFile(fileName);
            }
            catch(StatusException exc) {  throw new ElvoVoException(exc); }
        }
    

        /**
         * Same one-time gate, then the engine transfers using the file and path properties set
         * beforehand through the setters.
         */
        public void download() throws ElvoVoException {
            try {
                if(!evaluationNotified) {
                    checkLicense();
                    evaluationNotified = true;
                }
                engine.download();
            }
            catch(StatusException exc) {  throw new ElvoVoException(exc); }
        }
    

        /**
         * Same gate; entries reach a listener through fireDirList only if one was registered
         * beforehand.
         */
        public void listDirectory() throws ElvoVoException {
            try {
                if(!evaluationNotified) {
                    checkLicense();
                    evaluationNotified = true;
                }
                engine.listDirectory();
            }
            catch(StatusException exc) {  throw new ElvoVoException(exc); }
        }
    

        public void listDirectoryLong() throws ElvoVoException {
            try {
                if(!evaluationNotified) {
                    checkLicense();
                    evaluationNotified = true;
                }
                engine.listDirectoryLong();
            }
            catch(StatusException exc) {  throw new ElvoVoException(exc); }
        }
    

        /**
         * Same gate applies even to logging off, so an instance whose check keeps failing cannot
         * close the session this way.
         */
        public void logoff() throws ElvoVoException {
            try {
                if(!evaluationNotified) {
                    checkLicense();
                    evaluationNotified = true;
                }
                engine.logoff();
            }
            catch(StatusException exc) {  throw new ElvoVoException(exc); }
        }
    

        /**
         * Same gate; connection progress and server certificate callbacks arrive during this call
         * through the fire methods.
         */
        public void logon() throws ElvoVoException {
            try {
                if(!evaluationNotified) {
                    checkLicense();
                    evaluationNotified = true;
                }
                engine.logon();
            }
            catch(StatusException exc) {  throw new ElvoVoException(exc); }
        }
    

        public void makeDirectory(String directoryName) throws ElvoVoException {
            try {
                if(!evaluationNotified) {
                    checkLicense();
                    evaluationNotified = true;
                }
                engine.makeDirectory(directoryName);
            }
            catch(StatusException exc) {  throw new ElvoVoException(exc); }
        }
    

        public void removeDirectory(String directoryName) throws ElvoVoException {
            try {
                if(!evaluationNotified) {
                    checkLicense();
                    evaluationNotified = true;
                }
                engine.removeDirectory(directoryName);
            }
            catch(StatusException exc) {  throw new ElvoVoException(exc); }
        }
    

        /**
         * Takes only the current name; the engine supplies the rest of the rename from its own
         * state.
         */
        public void renameFile(String currentName) throws ElvoVoException {
            try {
                if(!evaluationNotified) {
                    checkLicense();
                    evaluationNotified = true;
                }
                engine.renameFile(currentName);
            }
            catch(StatusException exc) {  throw new ElvoVoException(exc); }
        }
    

        /**
         * Same gate as download, with the transfer running in the opposite direction through the
         * engine.
         */
        public void upload() throws ElvoVoException {
            try {
                if(!evaluationNotified) {
                    checkLicense();
                    evaluationNotified = true;
                }
                engine.upload();
            }
            catch(StatusException exc) {  throw new ElvoVoException(exc); }
        }
    
    /**
     * Guards against a null engine; a failed core dispose surfaces as ElvoVoException.
     */
    public void dispose() throws ElvoVoException {
        try {
            if(engine != null) engine.dispose();
        } catch(StatusException exc) {throw new ElvoVoException(exc);}
    }    
        
    /**
     * Also disposes during garbage collection; super.finalize still runs if dispose throws.
     */
    protected void finalize() throws Throwable {
        try {
            this.dispose();
        } finally {
            super.finalize();
        }
    }    
    
    /**
     * Every fire method except fireError follows this shape: copy the arguments into a new event,
     * call the listener, and convert any Throwable it raises.
     */
    @Override
    public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
        if (eventListener != null) {
            FtpsConnectionStatusEvent e = new FtpsConnectionStatusEvent(this);
            e.connectionEvent = connectionEvent;
            e.statusCode = statusCode;
            e.description = description;
            try {
                eventListener.connectionStatus(e);
            } catch (Throwable t) {
                // For example, a listener throwing with the message "x" yields a StatusException
                // built with code -1 and the message "External application error: x".
                StatusException exc = new StatusException(t,-1,"External application error: "+t.getMessage());
                FtpsErrorEvent errorEvent = new FtpsErrorEvent(this);
                errorEvent.errorCode = exc.getCode();
                errorEvent.description = exc.getMessage();
                eventListener.error(errorEvent);
                // Sent after the error event, so the listener hears about its own failure before
                // the engine does.
                engine.reportError(exc);
            }
        }
    }
    
    @Override
    public void fireDirList(String dirEntry, String fileName, boolean isDir, long fileSize, String fileTime) {
        if (eventListener != null) {
            FtpsDirListEvent e = new FtpsDirListEvent(this);
            e.dirEntry = dirEntry;
            e.fileName = fileName;
            e.isDir = isDir;
            e.fileSize = fileSize;
            e.fileTime = fileTime;
            try {
                eventListener.dirList(e);
            } catch (Throwable t) {
                StatusException exc = new StatusException(t,-1,"External application error: "+t.getMessage());
                FtpsErrorEvent errorEvent = new FtpsErrorEvent(this);
                errorEvent.errorCode = exc.getCode();
                errorEvent.description = exc.getMessage();
                eventListener.error(errorEvent);
                engine.reportError(exc);
            }
        }
    }
    
    @Override
    public void fireEndTransfer(int direction) {
        if (eventListener != null) {
            FtpsEndTransferEvent e = new FtpsEndTransferEvent(this);
            e.direction = direction;
            try {
                eventListener.endTransfer(e);
            } catch (Throwable t) {
                StatusException exc = new StatusException(t,-1,"External application error: "+t.getMessage());
                FtpsErrorEvent errorEvent = new FtpsErrorEvent(this);
                errorEvent.errorCode = exc.getCode();
                errorEvent.description = exc.getMessage();
                eventListener.error(errorEvent);
                engine.reportError(exc);
            }
        }
    }
    
    /**
     * A failure here is sent only to the engine; it is not re-dispatched as an error event, which
     * would call the same failing error handler again.
     */
    @Override
    public void fireError(int errorCode, String description) {
        if (eventListener != null) {
            FtpsErrorEvent e = new FtpsErrorEvent(this);
            e.errorCode = errorCode;
            e.description = description;
            try {
                eventListener.error(e);
            } catch (Throwable t) {
                StatusException exc = new StatusException(t,-1,"External application error: "+t.getMessage());
                engine.reportError(exc);
            }
        }
    }
    
    @Override
    public void firePITrail(int direction, String message) {
        if (eventListener != null) {
            FtpsPITrailEvent e = new FtpsPITrailEvent(this);
            e.direction = direction;
            e.message = message;
            try {
                eventListener.PITrail(e);
            } catch (Throwable t) {
                StatusException exc = new StatusException(t,-1,"External application error: "+t.getMessage());
                FtpsErrorEvent errorEvent = new FtpsErrorEvent(this);
                errorEvent.errorCode = exc.getCode();
                errorEvent.description = exc.getMessage();
                eventListener.error(errorEvent);
                engine.reportError(exc);
            }
        }
    }
    
    /**
     * The decision travels in a one-element array that both the engine and this method share: its
     * value seeds e.accept, and the listener's answer is written back into it.
     */
    @Override
    public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
        if (eventListener != null) {
            FtpsSSLServerAuthenticationEvent e = new FtpsSSLServerAuthenticationEvent(this);
            e.certEncoded = certEncoded;
            e.certSubject = certSubject;
            e.certIssuer = certIssuer;
            e.status = status;
            // The listener starts from the engine's verdict and can leave it or flip it.
            e.accept = accept[0];
            try {
                eventListener.SSLServerAuthentication(e);
            } catch (Throwable t) {
                StatusException exc = new StatusException(t,-1,"External application error: "+t.getMessage());
                FtpsErrorEvent errorEvent = new FtpsErrorEvent(this);
                errorEvent.errorCode = exc.getCode();
                errorEvent.description = exc.getMessage();
                eventListener.error(errorEvent);
                engine.reportError(exc);
            }
            // Written back even when the listener threw, so any change made before the throw still
            // takes effect.
            accept[0] = e.accept;
        }
    }
    
    @Override
    public void fireSSLStatus(String message) {
        if (eventListener != null) {
            FtpsSSLStatusEvent e = new FtpsSSLStatusEvent(this);
            e.message = message;
            try {
                eventListener.SSLStatus(e);
            } catch (Throwable t) {
                StatusException exc = new StatusException(t,-1,"External application error: "+t.getMessage());
                FtpsErrorEvent errorEvent = new FtpsErrorEvent(this);
                errorEvent.errorCode = exc.getCode();
                errorEvent.description = exc.getMessage();
                eventListener.error(errorEvent);
                engine.reportError(exc);
            }
        }
    }
    
    @Override
    public void fireStartTransfer(int direction) {
        if (eventListener != null) {
            FtpsStartTransferEvent e = new FtpsStartTransferEvent(this);
            e.direction = direction;
            try {
                eventListener.startTransfer(e);
            } catch (Throwable t) {
                StatusException exc = new StatusException(t,-1,"External application error: "+t.getMessage());
                FtpsErrorEvent errorEvent = new FtpsErrorEvent(this);
                errorEvent.errorCode = exc.getCode();
                errorEvent.description = exc.getMessage();
                eventListener.error(errorEvent);
                engine.reportError(exc);
            }
        }
    }
    
    /**
     * Same dispatch shape; the listener receives the engine's byte array in e.text along with the
     * running byte count and percentage.
     */
    @Override
    public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
        if (eventListener != null) {
            FtpsTransferEvent e = new FtpsTransferEvent(this);
            e.direction = direction;
            e.bytesTransferred = bytesTransferred;
            e.percentDone = percentDone;
            e.text = text;
            try {
                eventListener.transfer(e);
            } catch (Throwable t) {
                StatusException exc = new StatusException(t,-1,"External application error: "+t.getMessage());
                FtpsErrorEvent errorEvent = new FtpsErrorEvent(this);
                errorEvent.errorCode = exc.getCode();
                errorEvent.description = exc.getMessage();
                eventListener.error(errorEvent);
                engine.reportError(exc);
            }
        }
    }
    

    /**
     * Replaces any listener already set rather than adding a second one; passing null stops event
     * delivery. The synchronized lock only orders registrations against each other, not against
     * the fire methods.
     */
    public synchronized void addFtpsEventListener(FtpsEventListener l) throws java.util.TooManyListenersException  {
        this.eventListener = l;
    }


    
}
