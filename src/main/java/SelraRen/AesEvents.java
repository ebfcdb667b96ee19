package SelraRen;

/**
 * Events from the AES engine (AesEngine) to its component, which turns them into listener events.
 */
public interface AesEvents
{
	/**
	 * Information about errors during data delivery.
	 */
	void fireError(int errorCode, String description);

	/**
	 * Fired as progress is made: bytes processed so far and the percentage of the input.
	 */
	void fireProgress(long bytesProcessed, int percentProcessed);
}
