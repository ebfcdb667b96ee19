package renbenor;

import core.SESIdentityData;

// This class is used to hold an identity on SES.
public class SESIdentity implements Cloneable
{
	private SESIdentityData iden = null;

	// Constructor takes no parameters.
	public SESIdentity()
	{
		iden = new SESIdentityData();
	}

	/**
	 * Stores param as given; SESIdentityList.wrap builds wrappers this way.
	 */
	SESIdentity(SESIdentityData param)
	{
		iden = param;
	}

	SESIdentityData getIdentity()
	{
		return iden;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// Clones the wrapped data object too, instead of sharing it with the copy.
		return new SESIdentity((SESIdentityData) iden.clone());
	}
}
