package renbenor;

import core.SqsQueueData;

// This class is used to hold a queue object for SQS.
public class SqsQueue implements Cloneable
{
	private SqsQueueData queue = null;

	// Constructor takes no parameters.
	public SqsQueue()
	{
		queue = new SqsQueueData();
	}

	/**
	 * Stores param as given, with no copy made here.
	 */
	SqsQueue(SqsQueueData param)
	{
		queue = param;
	}

	SqsQueueData getQueue()
	{
		return queue;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// The copy gets a clone of the data object, not a shared one.
		return new SqsQueue((SqsQueueData) queue.clone());
	}
}
