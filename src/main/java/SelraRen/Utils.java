package SelraRen;

/**
 * Small formatting helpers.
 */
class Utils
{
	/**
	 * A byte as 0x followed by two upper-case hex digits, for example 0x1F.
	 */
	static String formatByte(byte b)
	{
		return String.format("0x%02X", b & 0xFF);
	}
}
