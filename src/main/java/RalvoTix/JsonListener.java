package RalvoTix;

/**
 * Receives the events of a JSON parse.
 */
public interface JsonListener {
  public void onStart(String name);

  public void onEnd(String name);

  public void onText(String text);

  public void onValue(byte[] value);

  public void onError(int code, String description);
}
