package renbenor;

import core.SESQuotaInfoData;

// This class is used to hold a quota info object for SES.
public class SESQuotaInfo implements Cloneable
{
	private SESQuotaInfoData qi = null;

	// Constructor takes no parameters.
	public SESQuotaInfo()
	{
		qi = new SESQuotaInfoData();
	}

	/**
	 * Stores param as given; SESQuotaInfoList.wrap uses this constructor.
	 */
	SESQuotaInfo(SESQuotaInfoData param)
	{
		qi = param;
	}

	SESQuotaInfoData getQuotaInfo()
	{
		return qi;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// The copy gets a clone of the data object rather than sharing it.
		return new SESQuotaInfo((SESQuotaInfoData) qi.clone());
	}
}
