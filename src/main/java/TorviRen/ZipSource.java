package TorviRen;

/**
 * The component a ZipArchive reports its events to. The callbacks are those of
 * FileEventListener; fireError takes the description, the error code, the file index and the
 * file name, in that order.
 */
public interface ZipSource extends FileEventListener {
}
