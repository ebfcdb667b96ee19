package renbenor;

import java.util.EventObject;

public class S3SSLStatusEvent extends EventObject
{
	/**
	 * Only classes in this package can construct this event.
	 */
	S3SSLStatusEvent(Object source)
	{
		super(source);
	}

	// The SSL status message.
	public String message = null;
};
