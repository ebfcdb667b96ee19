/*
 * Holds one directory-listing entry for the listener as public strings, null until the firing
 * method assigns them.
 */
package teltetix;

import java.util.EventObject;

/**
 * Filled by fireDirList; resourceURI takes resourceURL and contentType takes mimeType.
 */
public class WebdavDirListEvent extends EventObject { 

	public String resourceURI;

	public String displayName;

	public String contentLanguage;

	/**
	 * Length stays text as passed in; nothing here parses it.
	 */
	public String contentLength;

	public String contentType;

	public String lastModified;


	WebdavDirListEvent(Object source) {
		super(source);

		resourceURI = null;
		displayName = null;
		contentLanguage = null;
		contentLength = null;
		contentType = null;
		lastModified = null;
	}
}
