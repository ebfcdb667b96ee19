package renbenor;

import java.util.EventObject;

// This event is fired when a transfer starts.
public class S3StartTransferEvent extends EventObject
{
	/**
	 * Package-private; direction stays 0 unless the firing code sets it.
	 */
	S3StartTransferEvent(Object source)
	{
		super(source);
	}

	// The direction of the transfer.
	public int direction = 0;
};
