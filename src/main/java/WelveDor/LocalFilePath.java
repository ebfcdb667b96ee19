package WelveDor;

/**
 * The path of a local file, empty when none is set.
 */
public class LocalFilePath {
    private String path = "";

    public LocalFilePath() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public int length() {
        return path.length();
    }

    public void clear() {
        path = "";
    }
}
