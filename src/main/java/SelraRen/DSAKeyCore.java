package SelraRen;

/**
 * The engine's DSA key record behind braravik.DSAKey; the public item creates it, wraps it and clones it.
 */
public class DSAKeyCore implements Cloneable
{
	public DSAKeyCore()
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
