/*
 * Base for protocol messages that hold a flags byte, a version, encoded and active states and a
 * push handle. Subclasses supply the rest of the element. writeTo emits only the single flags
 * byte, with the encoded state folded into its top bit.
 */
package torbeto.mirrim.protocol;

import java.io.IOException;
import java.io.OutputStream;

@SuppressWarnings("serial")
public abstract class AbstractMirMessage extends ProtocolElement implements PushConnectionState
{
	private byte flags;
    private int version=1;
    private boolean encoded;
    private boolean signed;
    private PushHandle handler;
    
    
	@Override
	public int getVersion()
	{
		return version;
	}

	public PushHandle getHandle()
	{
		return handler;
	}

	public byte getFlags()
	{
		return flags;
	}

	public boolean isActive()
	{
		// The active state is stored in the field named signed, which both isActive and setActive
		// use.
		return signed;
	}

	public boolean isEncoded()
	{
		return encoded;
	}

	public void setActive(boolean value)
	{
		signed=value;
	}

	public void setHandle(PushHandle handler)
	{
		this.handler=handler;
	}

	public void setEncoded(boolean value)
	{
		encoded=value;
	}

	public void setFlags(byte value)
	{
		flags=value;
	}
	
	// Writes the flags byte, with the high bit marking encoded content
	@Override
	public void writeTo(OutputStream out) throws IOException
	{
		// Example: flags 0x05 with encoded true writes 0x85, and flags 0x85 with encoded false
		// writes 0x05.
		out.write(isEncoded()?getFlags()|0x80:getFlags()&0x7F);
	}
}
