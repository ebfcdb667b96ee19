package RalvoTix;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The WebDAV engine of the Webdavs component, on the shared HTTP client: PROPFIND (properties and
 * property names, with Depth), GET, PUT, MKCOL, DELETE and MOVE. Each resource a PROPFIND returns
 * fills Properties with its found properties and fires ResourceProperties and DirList.
 * Its members are named for the component's properties and operations they serve. Where HttpBase
 * already uses that name for the method a member hands on to, the member has a name of its own
 * (setAcceptHeader for Accept, setLoginUser for User, isConnectionOpen for Connected, and so on).
 */
public class WebDavEngine extends HttpBase {
  private static final String DAV = "DAV:";

  /** True while the component applies its defaults. */
  public boolean applyingDefaults = false;

  private WebDavEvents events = null;
  private int depth = 0;
  private String lockOwner = "";
  private String lockScope = "";
  private int lockTimeout = 0;
  private String lockTokens = "";
  private String lockType = "write";
  private final List<DAVPropertyCore> properties = new Vector<DAVPropertyCore>();

  public WebDavEngine(Object eventObj, Object controlObj) {
    super(eventObj, controlObj);
    if (eventObj instanceof WebDavEvents)
      events = (WebDavEvents) eventObj;
    else if (controlObj instanceof WebDavEvents)
      events = (WebDavEvents) controlObj;
    sink = events;
  }

  // ----- looper, errors, dispose -----

  /** Whether the engine wants to know about the Looper. */
  public boolean wantsLooper() {
    return isLooperAware();
  }

  /** Whether the constructing thread has a Looper. */
  public void setThreadHasLooper(boolean hasLooper) {
    setHasLooper(hasLooper);
  }

  /** A listener failure handed back by the component. */
  public void reportListenerError(StatusException e) {
    reportError(e);
  }

  /** Dispose. */
  public void disposeEngine() {
    dispose();
  }

  /** Reset: clears the request settings, the results and the properties. */
  public void reset() {
    resetRequest();
    properties.clear();
    depth = 0;
    lockTokens = "";
  }

  /** Config. */
  public String configure(String setting) {
    return config(setting);
  }

  // ----- properties -----

  /** Accept. */
  public void setAcceptHeader(String v) {
    setAccept(v);
  }

  /** Authorization. */
  public void setAuthorizationHeader(String v) {
    setAuthorization(v);
  }

  /** AuthScheme. */
  public void setAuthenticationScheme(int v) {
    setAuthScheme(v);
  }

  /** Depth: 0 unspecified, 1 the resource only, 2 its immediate children, 3 infinity. */
  public void setDepth(int v) {
    if (v < 0 || v > 3)
      throw new StatusException(242, "Invalid value for Depth.");
    depth = v;
  }

  /** Depth. */
  public int getDepth() {
    return depth;
  }

  /** FollowRedirects. */
  public void setRedirectPolicy(int v) {
    setFollowRedirects(v);
  }

  /** LocalFile. */
  public void setLocalFilePath(String v) {
    setLocalFile(v);
  }

  /** Lock owner. */
  public void setLockOwner(String v) {
    lockOwner = nullToEmpty(v);
  }

  /** Lock scope. */
  public void setLockScope(String v) {
    lockScope = nullToEmpty(v);
  }

  /** Lock timeout. */
  public void setLockTimeout(int v) {
    lockTimeout = v;
  }

  /** Lock tokens. */
  public void setLockTokens(String v) {
    lockTokens = nullToEmpty(v);
  }

  /** Lock type. */
  public void setLockType(String v) {
    lockType = nullToEmpty(v);
  }

  /** Password. */
  public void setLoginPassword(String v) {
    setPassword(v);
  }

  /** Timeout. */
  public void setRequestTimeout(int v) {
    setTimeout(v);
  }

  /** TransferredDataLimit. */
  public void setTransferLimit(long v) {
    setTransferredDataLimit(v);
  }

  /** User. */
  public void setLoginUser(String v) {
    setUser(v);
  }

  /** Connected. */
  public boolean isConnectionOpen() {
    return isConnected();
  }

  /** Connected. */
  public void setConnectionOpen(boolean v) {
    setConnected(v);
  }

  /** Cookies. */
  public List getCookieList() {
    return cookies;
  }

  /** OtherHeaders. */
  public String getExtraHeaders() {
    return getOtherHeaders();
  }

  /** OtherHeaders. */
  public void setExtraHeaders(String v) {
    setOtherHeaders(v);
  }

  /** ParsedHeaders. */
  public List getParsedHeaderList() {
    return parsedHeaders;
  }

  /** Properties: those to ask for before a PROPFIND, those found for each resource during it. */
  public List getProperties() {
    return properties;
  }

  /** StatusLine. */
  public String getResponseStatusLine() {
    return getStatusLine();
  }

  // ----- operations -----

  /** DeleteResource. */
  public void deleteResource(String url) {
    request("DELETE", url, null, lockHeader(), null);
  }

  /** FindProperties: PROPFIND for the properties listed in Properties (or all of them). */
  public void findProperties(String url) {
    StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<D:propfind xmlns:D=\"DAV:\">");
    boolean all = properties.isEmpty();
    StringBuilder props = new StringBuilder();
    for (DAVPropertyCore p : properties) {
      String n = p.getName();
      if (n.equalsIgnoreCase("allprop")) {
        all = true;
        break;
      }
      props.append(propElement(n));
    }
    if (all)
      body.append("<D:allprop/>");
    else
      body.append("<D:prop>").append(props).append("</D:prop>");
    body.append("</D:propfind>\r\n");
    propfind(url, body.toString());
  }

  /** FindPropertyNames: PROPFIND for the names of the properties each resource has. */
  public void findPropertyNames(String url) {
    propfind(url, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<D:propfind xmlns:D=\"DAV:\"><D:propname/></D:propfind>\r\n");
  }

  /** GetResource: GET into LocalFile (or memory). */
  public void getResource(String url) {
    request("GET", url, null, null, null);
  }

  /** MakeDirectory: MKCOL. */
  public void makeDirectory(String url) {
    request("MKCOL", url, null, lockHeader(), null);
  }

  /** MoveResource: MOVE with the destination given. */
  public void moveResource(String from, String to) {
    String dest = to;
    if (to != null && to.startsWith("/")) {
      java.net.URI u = parseUri(from);
      dest = u.getScheme() + "://" + u.getRawAuthority() + to;
    }
    String headers = "Destination: " + dest + "\r\n";
    if (depth != 0)
      headers += "Depth: " + depthValue() + "\r\n";
    String lock = lockHeader();
    if (lock != null)
      headers += lock;
    request("MOVE", from, null, headers, null);
  }

  /** PutResource: PUT from LocalFile, or from the post data when no file is set. */
  public void putResource(String url) {
    String saved = attachedFile;
    if (localFile.length() > 0)
      attachedFile = localFile;
    String savedLocal = localFile;
    localFile = "";
    try {
      byte[] body = attachedFile.length() > 0 ? null : (postData == null ? new byte[0] : postData);
      request("PUT", url, body, lockHeader(), contentType.length() > 0 ? contentType : "application/octet-stream");
    } finally {
      attachedFile = saved;
      localFile = savedLocal;
    }
  }

  private String lockHeader() {
    return lockTokens.length() > 0 ? "If: (<" + lockTokens + ">)\r\n" : null;
  }

  private String depthValue() {
    switch (depth) {
    case 1:
      return "0";
    case 2:
      return "1";
    default:
      return "infinity";
    }
  }

  private static String propElement(String name) {
    int c = name.indexOf(':');
    if (name.startsWith("{") && name.indexOf('}') > 0) {
      String ns = name.substring(1, name.indexOf('}'));
      return "<" + name.substring(name.indexOf('}') + 1) + " xmlns=\"" + escape(ns) + "\"/>";
    }
    if (c > 0 && !name.startsWith("D:"))
      return "<" + name.substring(c + 1) + " xmlns=\"" + escape(name.substring(0, c)) + "\"/>";
    return "<D:" + (c > 0 ? name.substring(c + 1) : name) + "/>";
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  private void propfind(String url, String body) {
    String headers = depth != 0 ? "Depth: " + depthValue() + "\r\n" : null;
    String savedLocal = localFile;
    localFile = "";
    int savedMode = mode;
    mode = 1;
    try {
      request("PROPFIND", url, body.getBytes(StandardCharsets.UTF_8), headers, "text/xml; charset=\"utf-8\"");
    } finally {
      localFile = savedLocal;
      mode = savedMode;
    }
    parseMultistatus(transferredData);
  }

  /** Reads a 207 Multi-Status body and fires the events for each resource in it. */
  private void parseMultistatus(byte[] xml) {
    if (xml == null || xml.length == 0)
      return;
    Document doc;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setExpandEntityReferences(false);
      DocumentBuilder b = f.newDocumentBuilder();
      b.setEntityResolver(new EntityResolver() {
        public InputSource resolveEntity(String publicId, String systemId) {
          return new InputSource(new StringReader(""));
        }
      });
      doc = b.parse(new ByteArrayInputStream(xml));
    } catch (Exception e) {
      throw new StatusException(e, 152, "Invalid WebDAV response: " + e.getMessage());
    }
    NodeList responses = doc.getElementsByTagNameNS(DAV, "response");
    for (int i = 0; i < responses.getLength(); i++) {
      Element response = (Element) responses.item(i);
      String href = text(child(response, "href"));
      properties.clear();
      StringBuilder available = new StringBuilder();
      String displayName = "", language = "", length = "", mime = "", modified = "";
      for (Node ps = response.getFirstChild(); ps != null; ps = ps.getNextSibling()) {
        if (!isDav(ps, "propstat"))
          continue;
        String status = text(child((Element) ps, "status"));
        boolean ok = status.length() == 0 || status.contains(" 200");
        Element prop = child((Element) ps, "prop");
        if (prop == null || !ok)
          continue;
        for (Node p = prop.getFirstChild(); p != null; p = p.getNextSibling()) {
          if (p.getNodeType() != Node.ELEMENT_NODE)
            continue;
          String name = p.getLocalName() != null ? p.getLocalName() : p.getNodeName();
          String ns = p.getNamespaceURI();
          String value = valueOf((Element) p);
          properties.add(new DAVPropertyCore(ns == null || ns.equals(DAV) ? name : ns + ":" + name, value));
          available.append(serialize(p));
          if (DAV.equals(ns)) {
            if (name.equals("displayname"))
              displayName = value;
            else if (name.equals("getcontentlanguage"))
              language = value;
            else if (name.equals("getcontentlength"))
              length = value;
            else if (name.equals("getcontenttype"))
              mime = value;
            else if (name.equals("getlastmodified"))
              modified = value;
          }
        }
      }
      if (events != null) {
        events.fireResourceProperties(href, available.toString());
        events.fireDirList(href, displayName, language, length, mime, modified);
      }
    }
  }

  private static boolean isDav(Node n, String name) {
    return n.getNodeType() == Node.ELEMENT_NODE && DAV.equals(n.getNamespaceURI()) && name.equals(n.getLocalName());
  }

  private static Element child(Element parent, String name) {
    if (parent == null)
      return null;
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (isDav(n, name))
        return (Element) n;
    return null;
  }

  private static String text(Node n) {
    return n == null ? "" : n.getTextContent().trim();
  }

  /** A property's text, or the markup inside it when it holds elements (as resourcetype does). */
  private static String valueOf(Element p) {
    StringBuilder sb = new StringBuilder();
    boolean elements = false;
    for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        elements = true;
        sb.append('<').append(n.getLocalName() != null ? n.getLocalName() : n.getNodeName()).append("/>");
      }
    }
    return elements ? sb.toString() : p.getTextContent().trim();
  }

  private static String serialize(Node n) {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter w = new StringWriter();
      t.transform(new DOMSource(n), new StreamResult(w));
      return w.toString();
    } catch (Exception e) {
      return "";
    }
  }
}
