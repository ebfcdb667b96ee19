package renbenor;

import core.SESSendDataPointData;

// This class is used to hold a send data point object for SES.
public class SESSendDataPoint implements Cloneable
{
	private SESSendDataPointData adp = null;

	// Constructor takes no parameters.
	public SESSendDataPoint()
	{
		adp = new SESSendDataPointData();
	}

	/**
	 * Stores param as given; SESSendDataPointList.wrap builds wrappers this way.
	 */
	SESSendDataPoint(SESSendDataPointData param)
	{
		adp = param;
	}

	SESSendDataPointData getDataPoint()
	{
		return adp;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// The copy gets a clone of the data object rather than sharing it.
		return new SESSendDataPoint((SESSendDataPointData) adp.clone());
	}
}
