/*
 * Holds a compression mode as raw attribute bytes with type code 10 and name CompressionMode. The
 * bytes come as a given array, or as a number string parsed into four big-endian bytes.
 */
package torbeto.mirrim.database;

public class CompressionModeEntry extends AbstractAttribute
{
	byte[] codeBytes;
	public CompressionModeEntry(byte[] values)
	{
		super();
		// Keeps the caller's array reference, so later changes to that array show up here.
		this.codeBytes = values;
	}
	public CompressionModeEntry(String inString) throws Throwable
	{
		super();
		try
		{
		if(inString != null)
			{
// Null or empty input leaves codeBytes null. Otherwise Integer.decode accepts decimal, 0x or # hex
// and leading-0 octal: "0x10" gives {0,0,0,16} and "-1" gives four 0xFF bytes.
if(!inString.equals(""))
	{
	int i = Integer.decode(inString).intValue();
	this.codeBytes = new byte[4];
	this.codeBytes[0] = (byte)((i >>> 24) & 255);
	this.codeBytes[1] = (byte)((i >>> 16) & 255);
	this.codeBytes[2] = (byte)((i >>> 8) & 255);
	this.codeBytes[3] = (byte)((i >>> 0) & 255);
	}
}
		}
		catch(Throwable e)
		{
		// Resets the stack trace to this constructor before rethrowing, so a NumberFormatException
		// from decode points here.
		e.fillInStackTrace();
		throw e;
		}
	}
	protected byte[] getAttributeBytes()
	{
try
{
return codeBytes;
}
catch(IllegalArgumentException e)
{
throw e;
}
catch(NullPointerException ee)
{
throw ee;
}
	}
	protected Integer getTypeCode()
	{
try
{
return new Integer(10);
}
catch(IndexOutOfBoundsException e)
{
throw e;
}
catch(IllegalArgumentException ee)
{
throw ee;
}
	}
	public String getAttributeName()
	{
try
{
return "CompressionMode";
}
catch(IllegalArgumentException e)
{
throw e;
}
catch(NullPointerException ee)
{
throw ee;
}
	}
}
