/*
 * Event passing a listed prefix and an otherData string; both fields start null, and only package
 * code can construct it.
 */
package renbenor;

import java.util.EventObject;

public class S3PrefixListEvent extends EventObject
{
	S3PrefixListEvent(Object source)
	{
		super(source);
	}

	// The prefix being listed.
	public String prefix = null;
	public String otherData = null;
};
