package SelraRen;

/**
 * The engine's ECC key record behind braravik.ECCKey; the public item creates it, wraps it and clones it.
 */
public class ECCKeyCore implements Cloneable
{
	public ECCKeyCore()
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
