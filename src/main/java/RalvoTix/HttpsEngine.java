package RalvoTix;

/**
 * The HTTPS component's engine: the shared HTTP client, with its events handed on to the
 * component's EngineEventHandler.
 */
public class HttpsEngine extends HttpBase {
  public HttpsEngine(Object eventObj, Object controlObj) {
    super(eventObj, controlObj);
    if (eventObj instanceof EngineEventHandler)
      sink = (EngineEventHandler) eventObj;
  }
}
