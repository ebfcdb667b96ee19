package ObnoLin;

/**
 * The WebDAV facade's events: those of CalDavEventSink plus one per listed resource.
 */
public interface WebDavEventSink extends CalDavEventSink {

    void fireDirList(String resourceURI, String displayName, String contentLanguage, String contentLength,
            String contentType, String lastModified);

    void fireResourceProperties(String resourceURI, String resourceProperties);
}
