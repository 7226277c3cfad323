/*
 * Holds a priority as raw bytes with type code 3, built from a given array or from a number string
 * parsed into one byte.
 */
package torbeto.mirrim.database;

public class PriorityEntry extends LoadSharingBase
{
	byte[] valueBytes;
	/**
	 * Set only through setByteValue; neither constructor touches it.
	 */
	Byte byteValue;
	public PriorityEntry(byte[] values)
	{
		super();
		// Keeps the caller's array reference, so changes to it show up here.
		this.valueBytes = values;
	}
	public PriorityEntry(String inString)
	{
		super();
		if(inString != null)
			{
// Null or empty input leaves valueBytes null. Byte.decode accepts decimal, hex or octal within
// -128..127, so "0x7F" gives {0x7F} and "200" throws NumberFormatException.
if(!inString.equals(""))
	{
	this.valueBytes = new byte[1];
	this.valueBytes[0] = (byte)Byte.decode(inString).byteValue();
	}
}
	}
	protected byte[] getValueBytes()
	{
try
{
return this.valueBytes;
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
	protected Byte getByteValue()
	{
try
{
return this.byteValue;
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
return new Integer(3);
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
	protected void setByteValue(Byte byteValue)
	{
try
{
this.byteValue = byteValue;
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
	public String getEntryName()
	{
try
{
return "DatatacPriorityEntry";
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
