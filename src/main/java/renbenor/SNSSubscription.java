package renbenor;

import core.SNSSubscriptionData;

// This class is used to hold a subscription object for SNS.
public class SNSSubscription implements Cloneable
{
	private SNSSubscriptionData sub = null;

	// Constructor takes no parameters.
	public SNSSubscription()
	{
		sub = new SNSSubscriptionData();
	}

	/**
	 * Stores param as given; SNSSubscriptionList.wrap builds wrappers this way.
	 */
	SNSSubscription(SNSSubscriptionData param)
	{
		sub = param;
	}

	SNSSubscriptionData getSubscription()
	{
		return sub;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// The copy gets a clone of the data object rather than sharing it.
		return new SNSSubscription((SNSSubscriptionData) sub.clone());
	}
}
