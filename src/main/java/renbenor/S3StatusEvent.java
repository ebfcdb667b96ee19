package renbenor;

import java.util.EventObject;

// This is the event fired when the class receives a response from the server.
public class S3StatusEvent extends EventObject
{
	/**
	 * Package-private constructor; statusCode stays 0 and the strings null until assigned.
	 */
	S3StatusEvent(Object source)
	{
		super(source);
	}

	// The HTTP version returned by the server.
	public String HTTPVersion = null;

	// The HTTP return code from the request.
	public int statusCode = 0;

	// The status description returned by the server.
	public String description = null;
};
