package renbenor;

import core.SNSTopicData;

// This class is used to hold a topic object for SNS.
public class SNSTopic implements Cloneable
{
	private SNSTopicData topic = null;

	// Constructor takes no parameters.
	public SNSTopic()
	{
		topic = new SNSTopicData();
	}

	/**
	 * Stores param as given; SNSTopicList.wrap uses this constructor.
	 */
	SNSTopic(SNSTopicData param)
	{
		topic = param;
	}

	SNSTopicData getTopic()
	{
		return topic;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// The copy gets a clone of the data object rather than sharing it.
		return new SNSTopic((SNSTopicData) topic.clone());
	}
}
