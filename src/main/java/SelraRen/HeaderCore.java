package SelraRen;

/**
 * The engine's header record behind braravik.Header; the public item creates it, wraps it and clones it.
 */
public class HeaderCore implements Cloneable
{
	public HeaderCore()
	{
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			// Cloneable is implemented, so Object.clone does not refuse.
			throw new InternalError(e);
		}
	}
}
