package renbenor;

import core.SimpledbItemData;

// This class is used to hold an item object for Simpledb.
public class SimpledbItem implements Cloneable
{
	private SimpledbItemData itm = null;

	// Constructor takes no parameters.
	public SimpledbItem()
	{
		itm = new SimpledbItemData();
	}

	/**
	 * Stores param as given; SimpledbItemList.wrap uses this constructor.
	 */
	SimpledbItem(SimpledbItemData param)
	{
		itm = param;
	}

	SimpledbItemData getItem()
	{
		return itm;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// The copy gets a clone of the data object rather than sharing it.
		return new SimpledbItem((SimpledbItemData) itm.clone());
	}
}
