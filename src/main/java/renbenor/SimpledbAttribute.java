package renbenor;

import core.SimpledbAttributeData;

// This class is used to hold an Attribute object for Simpledb.
public class SimpledbAttribute implements Cloneable
{
	private SimpledbAttributeData atr = null;

	// Constructor takes no parameters.
	public SimpledbAttribute()
	{
		atr = new SimpledbAttributeData();
	}

	/**
	 * Stores param as given; SimpledbAttributeList.wrap builds wrappers this way.
	 */
	SimpledbAttribute(SimpledbAttributeData param)
	{
		atr = param;
	}

	SimpledbAttributeData getAttribute()
	{
		return atr;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// The copy gets a clone of the data object rather than sharing it.
		return new SimpledbAttribute((SimpledbAttributeData) atr.clone());
	}
}
