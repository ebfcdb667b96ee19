/*
 * Drives a ZipArchive engine on Android and reports its per-file events to one optional
 * ZipEventListener. The constructor passes this object to the engine twice and applies default
 * settings while the engine's initializing flag is set. Each setter forwards to the engine and
 * turns ZipCodecException into TelriFenException. Before their first engine call, compress and
 * includeFiles run a license check that may block on a dialog built from the given context. The
 * fire methods copy arguments into event objects, call the listener, and route any exception it
 * throws to the error callback and to engine.saveException.
 */
package telrifen;

import TorviRen.LicenseChecker;
import TorviRen.ZipCodecException;
import TorviRen.ZipArchive;
import TorviRen.ZipSource;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;

public class Zip implements ZipSource, Serializable {
    transient private String label = null;

    /**
     * Every setter and operation delegates to this engine.
     */
    private ZipArchive engine = null;

    /**
     * When this is null, every fire method does nothing, so events are dropped rather than queued.
     */
    transient private ZipEventListener eventListener = null;

    /**
     * Passed to the license check; it is null when the no-argument constructor is used.
     */
    private String licenseKey = null;
    /**
     * Set once the license check returns, so the check runs at most once per instance unless it
     * rethrows.
     */
    private boolean evaluationShown = false;
    /**
     * Used only to build the evaluation dialog; checkLicense clears it after its first run.
     */
    private Context context;

    public Zip(Context context, String licenseKey) {
        this.licenseKey = licenseKey;
        this.context = context;

        try {
            engine = new ZipArchive(this, this);
            // The flag stays true while every default below is applied.
            engine.initializing = true;

            // tell the engine whether the current thread has a looper
            engine.setLooperAvailable(Looper.myLooper() == null ? false : true);
            engine.setArchiveFile("");

            //Configuration settings
            engine.setCompressionLevel(4);
            engine.setEncryptionAlgorithm(0);
            engine.setExcludedFiles("");
            engine.setExtractToPath("");
            engine.setPreservePaths(true);
            engine.setPassword("");
            engine.setRecurseSubdirectories(true);
            engine.setTempPath("");

        } catch (ZipCodecException ex) {
            // errors while applying the defaults are ignored
        }

        // Runs after the catch, so the flag is cleared even when applying a default failed part
        // way through.
        engine.initializing = false;
    }

    /**
     * With a null context, a rejected license key is rethrown to the caller instead of shown in a
     * dialog.
     */
    public Zip() {
        this(null, null);
    }

    public Zip(String licenseKey) {
        this(null, licenseKey);
    }

    /**
     * Sets the name of a file to be compressed or decompressed.
     * 
     * @param ArchiveFile (String)
     */
    public void setArchiveFile(String ArchiveFile) throws TelriFenException {
        try {
            engine.setArchiveFile(ArchiveFile);
        } catch (ZipCodecException ex) {
            // Callers of the public setters only ever see TelriFenException for engine errors.
            throw new TelriFenException(ex);
        }
    }

    /**
     * Sets the encryption algorithm for the ZIP file.
     * 
     * @param EncryptionAlgorithm (int)
     */
    public void setEncryptionAlgorithm(int EncryptionAlgorithm) throws TelriFenException {
        try {
            engine.setEncryptionAlgorithm(EncryptionAlgorithm);
        } catch (ZipCodecException ex) {
            throw new TelriFenException(ex);
        }
    }

    /**
     * The password used in decompression and compression. This is required if the archive is encrypted.
     * 
     * @param Password (String)
     */
    public void setPassword(String Password) throws TelriFenException {
        try {
            engine.setPassword(Password);
        } catch (ZipCodecException ex) {
            throw new TelriFenException(ex);
        }
    }

    /**
     * Indicates whether the contents of subdirectories are recursively processed.
     * 
     * @param RecurseSubdirectories (boolean)
     */
    public void setRecurseSubdirectories(boolean RecurseSubdirectories) throws TelriFenException {
        try {
            engine.setRecurseSubdirectories(RecurseSubdirectories);
        } catch (ZipCodecException ex) {
            throw new TelriFenException(ex);
        }
    }

    //Verify licensing
    private void checkLicense() {
        try {
            // Only a RuntimeException from the check is handled here; anything else passes through
            // unchanged.
            LicenseChecker.checkRuntimeKey(31, Zip.class, licenseKey);
        } catch (RuntimeException rex) {
            Log.e("IP*Works! ZIP V9", rex.getMessage());
            // Without a context no dialog can be built, so the failure escapes compress or
            // includeFiles and evaluationShown stays false there, repeating the check next call.
            if (context == null)
                throw rex;

            String message = "IP*Works! ZIP V9 (Zip component).\r\n";
            message += "This application uses an evaluation version of the component. ";
            message += "You may test it for a period of 30 days as specified in the Licensing ";
            message += "Agreement.  Further use requires a license.  For more information, ";
            message += "please visit www.component-vendor.example.";
            showMessage(message);
            evaluationShown = true;
        } finally {
            // Clearing happens whether the check passed or failed, so a dialog can appear only
            // during the first check.
            context = null; //allow garbage collection
        }
    }

    private void showMessage(final String message) {
        // True means the thread has no looper yet, so this method must prepare and later quit one.
        boolean looper = Looper.myLooper() == null ? true : false;

        // If the current thread has no looper, prepare one, run it while the dialog is shown
        // and quit it once the dialog is dismissed. Otherwise the existing looper is left running.
        if (looper)
            Looper.prepare();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Created after any prepare so it binds to this thread's looper; the no-argument Handler
        // constructor needs a looper on the thread.
        final Handler handler = new Handler();
        // Copied into a final local so the anonymous listener can read it.
        final boolean quitLooper = looper;
        
        DialogInterface.OnClickListener oclBtnOK = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The quit is posted through handler, so it runs on this thread's looper and ends
                // the Looper.loop call below.
                if (quitLooper)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Looper.myLooper().quit();
                        }
                    });
            }
        };

        // Because the dialog cannot be cancelled, OK is its only way out and the only path that
        // quits a prepared looper.
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("OK", oclBtnOK);
        if (looper) {
            // post to the looper prepared above
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted rather than called directly, so the dialog is shown once Looper.loop
                    // starts processing messages.
                    builder.show();
                }
            });
            // Blocks until the OK handler quits the looper, so the calling compress or
            // includeFiles waits for the user.
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        } else
            // the thread already has a looper, so just show
            builder.show();

    }


    /**
     * Compresses files.
     */
    public void compress() throws TelriFenException {
        

        try {
            if (!evaluationShown) {
                checkLicense();
                // A RuntimeException from checkLicense skips this line and is not caught below,
                // leaving the flag false.
                evaluationShown = true;
            }
            // Reached only after the license check has run or was already done for this instance.
            engine.flushArchive();
        } catch (ZipCodecException ex) {
            throw new TelriFenException(ex);
        }
    }


    /**
     * Adds the specified files to the archive.
     */
    public void includeFiles(String PathFilter) throws TelriFenException {
        

        try {
            if (!evaluationShown) {
                checkLicense();
                evaluationShown = true;
            }
            // PathFilter goes to the engine unchanged; the license check precedes it exactly as in
            // compress.
            engine.includeFiles(PathFilter);
        } catch (ZipCodecException ex) {
            throw new TelriFenException(ex);
        }
    }
    public void dispose() throws TelriFenException {
        try {
            if (engine != null)
                engine.dispose();
        } catch (ZipCodecException ex) {
            throw new TelriFenException(ex);
        }
    }

    /**
     * Disposes the engine when the object is collected; super.finalize runs even if dispose
     * throws.
     */
    protected void finalize() throws Throwable {
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }

    // firing events
    public void fireBeginFile(int index, boolean[] skip) {

        // skip is a one-element in/out array: its value seeds the event and the listener's value
        // is written back, even after the listener threw.
        if (eventListener != null) {
            ZipBeginFileEvent e = new ZipBeginFileEvent(this);
            e.index = index;
            e.skip = skip[0];
            try {
                eventListener.beginFile(e);
            } catch (Throwable t) {
                // The listener's failure is wrapped with code -1 and a prefixed message, which
                // also fill the error event.
                ZipCodecException ex = new ZipCodecException(t, -1, "External application error: " + t.getMessage());
                // call the error event.
                ZipErrorEvent ee = new ZipErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                // If the error callback itself throws, that exception leaves this method and the
                // saveException call below is skipped.
                eventListener.error(ee);
                // Save the exception to be thrown into the main call stack.
                engine.saveException(ex);
            }
            skip[0] = e.skip;
        }
    }

    public void fireEndFile(int index) {
        if (eventListener != null) {
            ZipEndFileEvent e = new ZipEndFileEvent(this);
            e.index = index;
            try {
                // The end event carries only the index, so nothing is copied back afterwards.
                eventListener.endFile(e);
            } catch (Throwable t) {
                ZipCodecException ex = new ZipCodecException(t, -1, "External application error: " + t.getMessage());
                // call the error event.
                ZipErrorEvent ee = new ZipErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                // Save the exception to be thrown into the main call stack.
                engine.saveException(ex);
            }
        }
    }

    /**
     * Unlike the other fire methods, an exception thrown by the error callback is not passed back
     * to error; it is only saved on the engine.
     */
    public void fireError(String description, int errorCode, int index, String filename, boolean[] ignore) {

        if (eventListener != null) {
            ZipErrorEvent e = new ZipErrorEvent(this);
            e.description = description;
            e.errorCode = errorCode;
            e.index = index;
            e.filename = filename;
            e.ignore = ignore[0];
            try {
                eventListener.error(e);
            } catch (Throwable t) {
                ZipCodecException ex = new ZipCodecException(t, -1, "External application error: " + t.getMessage());
                engine.saveException(ex);
            }
            // Lets the listener decide through ignore[0] whether the error is ignored.
            ignore[0] = e.ignore;
        }
    }

    /**
     * Both arrays are in/out: the listener may change the target name and the overwrite choice,
     * and both are copied back even after it threw.
     */
    public void fireOverwrite(String[] filename, boolean[] overwrite) {

        if (eventListener != null) {
            ZipOverwriteEvent e = new ZipOverwriteEvent(this);
            e.filename = filename[0];
            e.overwrite = overwrite[0];
            try {
                eventListener.overwrite(e);
            } catch (Throwable t) {
                ZipCodecException ex = new ZipCodecException(t, -1, "External application error: " + t.getMessage());
                // call the error event.
                ZipErrorEvent ee = new ZipErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                // Save the exception to be thrown into the main call stack.
                engine.saveException(ex);
            }
            filename[0] = e.filename;
            overwrite[0] = e.overwrite;
        }
    }

    public void fireProgress(byte[] data, String filename, long bytesProcessed, int percentProcessed) {
        if (eventListener != null) {
            ZipProgressEvent e = new ZipProgressEvent(this);
            // The data array is handed to the listener as is and no values are copied back after
            // progress.
            e.data = data;
            e.filename = filename;
            e.bytesProcessed = bytesProcessed;
            e.percentProcessed = percentProcessed;

            try {
                eventListener.progress(e);
            } catch (Throwable t) {
                ZipCodecException ex = new ZipCodecException(t, -1, "External application error: " + t.getMessage());
                // call the error event.
                ZipErrorEvent ee = new ZipErrorEvent(this);
                ee.errorCode = ex.getErrorCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                // Save the exception to be thrown into the main call stack.
                engine.saveException(ex);
            }
        }
    }
}
