package SelraRen;

/**
 * An engine error: a code and a text, with an optional cause. Unchecked, since the engine throws
 * it from methods that declare nothing. a() gives the code.
 */
public class bb extends RuntimeException
{
	private int code;

	public bb(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public bb(Throwable cause, int code, String message)
	{
		super(message, cause);
		this.code = code;
	}

	/**
	 * The error code.
	 */
	public int a()
	{
		return code;
	}
}
