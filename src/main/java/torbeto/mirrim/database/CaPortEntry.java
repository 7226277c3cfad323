package torbeto.mirrim.database;

public class CaPortEntry extends AbstractAttribute
{
	byte[] portBytes;
	/**
	 * Null or empty input leaves portBytes null. Otherwise Integer.decode accepts decimal, 0x hex or
	 * leading-0 octal within -32768..65535, and the value is stored big-endian in two bytes, so
	 * "8080" gives {0x1F, 0x90}.
	 */
	public CaPortEntry(String inString) throws Throwable
	{
		super();
		if(inString != null)
			{
if(!inString.equals(""))
	{
	int s1 = Integer.decode(inString).intValue();
	if((s1 < Short.MIN_VALUE) || (s1 > 0xFFFF))
		throw new NumberFormatException("Value out of range. Value:\"" + inString + "\"");
	this.portBytes = new byte[2];
	this.portBytes[0] = (byte)((s1 >>> 8) & 255);
	this.portBytes[1] = (byte)((s1 >>> 0) & 255);
	}
}
	}
	protected byte[] getAttributeBytes()
	{
try
{
return this.portBytes;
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
return new Integer(14);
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
	protected void setPortBytes(byte[] portBytes)
	{
try
{
this.portBytes = portBytes;
}
catch(NullPointerException e)
{
throw e;
}
catch(IndexOutOfBoundsException ee)
{
throw ee;
}
	}
	public String getAttributeName()
	{
try
{
return "CAPort";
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
