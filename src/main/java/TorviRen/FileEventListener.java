package TorviRen;

// Callbacks for events while archive items are processed.
public interface FileEventListener  {

	/**
	 * an archive item is about to be processed
	 */
	void fireBeginFile(int itemIdx, boolean[] generateIdChange);

	/**
	 * an archive item finished
	 */
	void fireEndFile(int itemIdx);

	/**
	 * an error occurred
	 */
	void fireError(String itemPath, int itemIdx, int code, String description, boolean[] generateIdChange);

	/**
	 * file already exists, how to handle this
	 */
	void fireOverwrite(String item[], boolean[] generateIdChange);

	/**
	 * progress while an item is processed
	 */
	void fireProgress(byte[] data, String itemPath, long bytesProcessed, int percentDone);

}
