package renbenor;

import core.SQSAttributeData;

// This class is used to hold an attribute object for SQS.
public class SQSAttribute implements Cloneable
{
	private SQSAttributeData atr = null;

	// Constructor takes no parameters.
	public SQSAttribute()
	{
		atr = new SQSAttributeData();
	}

	/**
	 * Stores param as given; SQSAttributeList.wrap uses this constructor.
	 */
	SQSAttribute(SQSAttributeData param)
	{
		atr = param;
	}

	SQSAttributeData getAttribute()
	{
		return atr;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// The copy gets a clone of the data object rather than sharing it.
		return new SQSAttribute((SQSAttributeData) atr.clone());
	}
}
