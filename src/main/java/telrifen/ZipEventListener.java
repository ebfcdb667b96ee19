package telrifen;

import java.util.EventListener;

/**
 * Zip catches exceptions from these callbacks, reports them through error and saves them on the
 * engine; one thrown by error is only saved.
 */
public interface ZipEventListener extends EventListener {
    /**
     * A callback that fires before a file is compressed/decompressed.
     */
    void beginFile(ZipBeginFileEvent e);

    /**
     * A callback that fires after a file is compressed/decompressed.
     */
    void endFile(ZipEndFileEvent e);
   
    /**
     * This event fires to indicate the occurrence of an error.
     */
    void error(ZipErrorEvent e);

    /**
     * This event fires when a file is about to be overwritten. Users can also use this event to dynamically rename files.
     */
    void overwrite(ZipOverwriteEvent e);

    /**
     * This event fires during lengthy compress/decompress processes.
     */
    void progress(ZipProgressEvent e);
}
