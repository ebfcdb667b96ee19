/*
 * Builds a multipart/form-data body in memory from the form and file variables added, then posts
 * it through the inherited HTTP request. Variables collect in two lists in the order they are
 * added. startUpload writes every form part, then every file part, each after a boundary line, and
 * ends with the closing boundary. The body's length is kept so that transfer events in the upload
 * direction also report a percent done.
 */
package RalvoTix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The upload component's engine: a multipart/form-data POST of the form variables and files
 * added, on the shared HTTP client.
 */
public class Engine extends HttpBase {
  private ComponentEvents events = null;
  /**
   * Each entry is {name, value}; a null name or value is stored as the empty string.
   */
  private final List<String[]> formVars = new ArrayList<String[]>();
  /**
   * Each entry is {field name, local path}; the file is read only when startUpload runs.
   */
  private final List<String[]> fileVars = new ArrayList<String[]>();
  /**
   * Size of the last body built, used as the 100% mark by onTransfer.
   */
  private long uploadTotal = 0;

  public Engine(Object eventObj, Object controlObj) {
    super(eventObj, controlObj);
    if (eventObj instanceof ComponentEvents)
      events = (ComponentEvents) eventObj;
    sink = events;
  }

  public boolean needsLooper() {
    return isLooperAware();
  }

  public void setLooperThread(boolean hasLooper) {
    setHasLooper(hasLooper);
  }

  public void handleError(StatusException e) {
    reportError(e);
  }

  public void release() {
    dispose();
  }

  public String getConfiguration(String setting) {
    return config(setting);
  }

  public void addFileVariable(String name, String file) {
    fileVars.add(new String[] { nullToEmpty(name), nullToEmpty(file) });
  }

  public void addFormVariable(String name, String value) {
    formVars.add(new String[] { nullToEmpty(name), nullToEmpty(value) });
  }

  /** Posts the variables and files as multipart/form-data to the URL given. */
  public void startUpload(String target) {
    // The boundary is two hex numbers from the clock and a random double, so it changes on every
    // call.
    String boundary = "----------" + Long.toHexString(System.nanoTime()) + Long.toHexString(Double.doubleToLongBits(Math.random()));
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try {
      for (String[] v : formVars) {
        write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + v[0] + "\"\r\n\r\n");
        write(body, v[1]);
        write(body, "\r\n");
      }
      for (String[] v : fileVars) {
        File f = new File(v[1]);
        // A missing path or a folder stops the upload with status 102 before anything is sent.
        if (!f.isFile())
          throw new StatusException(102, "Cannot open file: " + v[1]);
        // Only the file's own name goes into the filename parameter, not its folder.
        write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + v[0] + "\"; filename=\""
            + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        // The whole file is read into memory, so the body holds every file at once.
        body.write(Files.readAllBytes(f.toPath()));
        write(body, "\r\n");
      }
      write(body, "--" + boundary + "--\r\n");
    } catch (IOException e) {
      throw new StatusException(e, 102, "Cannot read file: " + e.getMessage());
    }
    byte[] data = body.toByteArray();
    // Set before the request so that onTransfer already has the total when the first progress
    // event arrives.
    uploadTotal = data.length;
    // A null or empty target keeps the URL set earlier.
    if (target != null && target.length() > 0)
      setURL(target);
    request("POST", url, data, null, "multipart/form-data; boundary=" + boundary);
  }

  private static void write(ByteArrayOutputStream out, String s) {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    out.write(b, 0, b.length);
  }

  // ----- events: HttpBase hands them on, with the upload's progress added -----

  @Override
  public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    super.onTransfer(direction, bytesTransferred, percentDone, text);
    // Direction 0 is the upload. For example, 2500 of 10000 bytes sent gives 2500 * 100 / 10000 =
    // 25; with no body built yet, no progress is fired.
    if (events != null && direction == 0 && uploadTotal > 0)
      events.fireUploadProgress((int) (bytesTransferred * 100 / uploadTotal));
  }
}
