package braravik;

/**
 * Fired as progress is made.
 * 
 */
public class AesProgressEvent extends java.util.EventObject {
	/**
	 * Created by Aes from the engine's fireProgress.
	 */
	AesProgressEvent(Object source) {
        super(source);
    }
    
	  // The number of bytes processed so far.
	public long bytesProcessed = 0;
  // The percentage of the input processed so far.
	public int percentProcessed = 0;
	
}
