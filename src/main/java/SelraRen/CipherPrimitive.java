package SelraRen;

/**
 * Base of the primitive cipher cores, whose static block functions the block transforms call.
 */
public abstract class CipherPrimitive
{
	protected CipherPrimitive()
	{
	}
}
