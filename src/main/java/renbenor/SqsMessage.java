package renbenor;

import core.SqsMessageData;

// This class is used to hold a message object for SQS.
public class SqsMessage implements Cloneable
{
	private SqsMessageData mess = null;

	// Constructor takes no parameters.
	public SqsMessage()
	{
		mess = new SqsMessageData();
	}

	/**
	 * Stores param as given; SqsMessageList.wrap uses this constructor.
	 */
	SqsMessage(SqsMessageData param)
	{
		mess = param;
	}

	SqsMessageData getMessage()
	{
		return mess;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// The copy gets a clone of the data object, not a shared one.
		return new SqsMessage((SqsMessageData) mess.clone());
	}
}
