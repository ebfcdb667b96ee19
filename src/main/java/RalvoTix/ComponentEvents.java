package RalvoTix;

/**
 * The upload engine's callbacks to its component.
 */
public interface ComponentEvents extends TransferEvents {
  public void fireUploadProgress(int percentDone);
}
