/*
 * No-op ZipEventListener: each of its five callbacks ignores its event, so subclasses can override
 * only the ones they need.
 */
package telrifen;

public class DefaultZipEventListener implements ZipEventListener {

  public void beginFile(ZipBeginFileEvent e) {}
  public void endFile(ZipEndFileEvent e) {}
  public void error(ZipErrorEvent e) {}
  public void overwrite(ZipOverwriteEvent e) {}
  public void progress(ZipProgressEvent e) {}
}
