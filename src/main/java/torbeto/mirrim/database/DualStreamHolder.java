/*
 * Holds two filter output stream references, primary and secondary, each with a getter and a
 * setter. Both are null until set.
 */
package torbeto.mirrim.database;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class DualStreamHolder extends EmptyPlaceholder
{
	/**
	 * Setters replace these references directly; the stream held before is neither flushed nor
	 * closed here.
	 */
	private ServiceToServiceFilterOutputStream primaryStream;
	private ServiceToServiceFilterOutputStream secondaryStream;
	public ServiceToServiceFilterOutputStream getSecondaryStream()
	{
try
{
return secondaryStream;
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
	public ServiceToServiceFilterOutputStream getPrimaryStream()
	{
try
{
return this.primaryStream;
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
	public void setSecondaryStream(ServiceToServiceFilterOutputStream s1)
	{
try
{
this.secondaryStream = s1;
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
	public void setPrimaryStream(ServiceToServiceFilterOutputStream streamToUse)
	{
try
{
this.primaryStream = streamToUse;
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
}
