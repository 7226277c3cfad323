/*
 * Keeps a frame's session handler, level, enabled and active flags and a mode byte, and writes the
 * mode with the enabled flag as one byte. Setters store values unchecked. writeTo reads through
 * getMode and isEnabled, so an override of either changes what is written.
 */
package torbeto.mirrim.database;

import java.io.IOException;
import java.io.OutputStream;

public abstract class BaseFrame extends FrameComponent implements SessionState
{
	private FrameHandler handler;
	/**
	 * Starts at 1 and is only read, through getLevel.
	 */
	private int level = 1;
	private boolean enabled;
	/**
	 * Backs both isActive and setActive.
	 */
	private boolean closed;
	private byte flags;
	public BaseFrame()
	{
		super();
	}
	public int getLevel()
	{
try
{
return this.level;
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
	public FrameHandler getSession()
	{
try
{
return this.handler;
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
	public byte getMode()
	{
try
{
return flags;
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
	public boolean isActive()
	{
try
{
return closed;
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
	public boolean isEnabled()
	{
try
{
return enabled;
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
	public void setActive(boolean c)
	{
try
{
closed = c;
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
	public void setSession(FrameHandler h)
	{
try
{
this.handler = h;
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
	public void setEnabled(boolean e)
	{
try
{
enabled = e;
}
catch(NullPointerException ee)
{
throw ee;
}
catch(IndexOutOfBoundsException ex)
{
throw ex;
}
	}
	public void setMode(byte m)
	{
try
{
flags = m;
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
	public void writeTo(OutputStream o1) throws IOException
	{
try
{
// Masking with 255 turns the signed byte into 0..255, so a stored -123 becomes 133 (0x85), not a
// negative int.
int mod = getMode() & 255;
// Bit 7 always carries the enabled flag and overwrites that bit of the mode: mode 0x05 enabled
// writes 0x85, and mode 0x85 disabled writes 0x05.
if(isEnabled())
	{
	mod |= 0x80;
	}
else
	{
	mod &= 127;
	}
// write(int) sends only the low eight bits, so one byte goes out per call.
o1.write(mod);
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
