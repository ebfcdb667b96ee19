/*
 * Renders the data by appending each byte, formatted by Utils and preceded by a comma, to the
 * output buffer after the base toString runs.
 */
package SelraRen;

class ByteArrayDump extends DumpField
{
	public ByteArrayDump()
	{
	    init(11, 4, false);
        kind = 3;
	}

    @Override
    public String toString()
    {
        super.toString();
        byte[] bData = getData();
        for (int i = 0; i < getLength(); i++)
        {
        	output.append(", ");
        	output.append(Utils.formatByte(bData[i]));
        }
        return output.asString();
    }
}
