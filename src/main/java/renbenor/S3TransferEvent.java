package renbenor;

import java.util.EventObject;

// This is the event fired as data is transferred.
public class S3TransferEvent extends EventObject
{
	/**
	 * Package-private constructor; text stays null and the counters 0 until assigned.
	 */
	S3TransferEvent(Object source)
	{
		super(source);
	}

	// The direction of the transfer.
	public int direction = 0;

	// The number of bytes transferred.
	public long bytesTransferred = 0;

	// The percent of the transfer complete.
	public int percentDone = 0;

	// The data transferred.
	public byte[] text = null;
};
