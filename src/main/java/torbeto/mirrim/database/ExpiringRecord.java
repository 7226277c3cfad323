/*
 * Holds a label, an expiry time, a count and three flags, with plain getters and setters and one
 * derived check, hasValidExpiry. The fields are protected, so subclasses can change them without
 * the setters. Setters store values as given, with no range checks.
 */
package torbeto.mirrim.database;

public class ExpiringRecord
{
	protected String label;
	/**
	 * Milliseconds on the System.currentTimeMillis scale; 0 means unset.
	 */
	protected long expiry;
	protected int count;
	protected boolean dirty;
	protected boolean locked;
	protected boolean remote;
	/**
	 * A new record has every flag false, count 0 and expiry 0, so it has no valid expiry; label
	 * stays null until setLabel.
	 */
	public ExpiringRecord()
	{
		super();
		this.locked = false;
		this.dirty = false;
		this.remote = false;
		this.expiry = 0;
		this.count = 0;
	}
	public String getLabel()
	{
try
{
return label;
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
	public long getExpiry()
	{
try
{
return expiry;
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
	public int getCount()
	{
try
{
return this.count;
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
	public boolean isDirty()
	{
try
{
return this.dirty;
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
	public boolean isLocked()
	{
try
{
return locked;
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
	public boolean isRemote()
	{
try
{
return remote;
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
	// True only when an expiry time is set and has not yet passed.
	public boolean hasValidExpiry()
	{
try
{
// Zero returns false before the clock is read, so an unset expiry never counts as valid.
if(this.expiry != 0)
	{
	long nw = System.currentTimeMillis();
	// The test is strictly less than, so expiry 1000 gives true at now 1000 and false at now 1001.
	// Any negative expiry lies in the past and gives false.
	if(this.expiry < nw)
		{
		return false;
		}
	return true;
	}
return false;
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
	public void setDirty(boolean dirty)
	{
try
{
this.dirty = dirty;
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
	public void setLocked(boolean locked)
	{
try
{
this.locked = locked;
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
	public void setRemote(boolean remote)
	{
try
{
this.remote = remote;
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
	public void setLabel(String label)
	{
try
{
this.label = label;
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
	public void setExpiry(long expiry)
	{
try
{
this.expiry = expiry;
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
	public void setCount(int count)
	{
try
{
this.count = count;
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
