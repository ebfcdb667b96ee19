package SelraRen;

/**
 * One field of a diagnostic dump: a tag, its data bytes and a kind. toString starts the text in
 * output with the tag and kind; subclasses append their values and return output.asString().
 */
abstract class DumpField
{
	protected int tag = 0;
	protected int kind = 0;
	protected boolean optional = false;
	protected Text output = new Text();

	private byte[] data = new byte[0];

	/**
	 * Sets the tag, makes room for length data bytes and records whether the field is optional.
	 */
	protected void init(int tag, int length, boolean optional)
	{
		this.tag = tag;
		this.data = new byte[length];
		this.optional = optional;
	}

	public byte[] getData()
	{
		return data;
	}

	public int getLength()
	{
		return data.length;
	}

	@Override
	public String toString()
	{
		output.clear();
		output.append("tag " + tag + ", kind " + kind + (optional ? ", optional" : ""));
		return output.asString();
	}

	/**
	 * The text a dump is written into.
	 */
	protected static class Text
	{
		private final StringBuilder text = new StringBuilder();

		void append(String s)
		{
			text.append(s);
		}

		void clear()
		{
			text.setLength(0);
		}

		String asString()
		{
			return text.toString();
		}
	}
}
