/*
 * Carries one BBSIP message as a PIN string, raw message bytes, an integer type and a version
 * byte, with plain accessors. convertPINinHex rewrites a decimal PIN into a "U"-prefixed hex form
 * and stores that form back.
 */
package net.rim.protocol.bbsip.packet;

public class BBSIP2Packet 
{
	protected int type;
	protected byte version;
	protected String pin;
	protected byte[] data;
	
	public BBSIP2Packet(String pin, byte[] data)
	{
		this.pin = pin;
		this.data = data;
		// 0x10 is 16, the same number as BBSIPConstants.defaultVersion; there is no version
		// setter, so every packet keeps this value.
		this.version = 0x10;
		this.type = 0x00;	
	}
	
	public BBSIP2Packet(String pin, byte[] data, int type)
	{
		this.pin = pin;
		this.data = data;
		this.version = 0x10;
		this.type = type;
	}
	
	public BBSIP2Packet()
	{
		this.type = 0x00;
		this.pin = null;
		this.data = null;
		this.version = 0x10;
	}
	public String getPIN()
	{
		return this.pin;
	}
	
	public byte[] getData()
	{
		return this.data;
	}
	
	public int getType()
	{
		return this.type;		
	}
	
	public byte getVersion()
	{
		return this.version;		
	}
	
	public void setPIN(String pin)
	{
		this.pin = pin;
		
	}
	
	public void setData(byte[] data)
	{
		this.data = data;
	}
	
	public void setType(int type)
	{
		this.type = type;		
	}
	
	/**
	 * Trims the PIN, drops one leading "U" and parses the rest as decimal. When the number exceeds
	 * 9, it stores and returns "U" plus its hex digits: "255" gives "Uff" and "U12" gives "Uc".
	 * Values 0 to 9 come back trimmed and leave the stored PIN unchanged. A null PIN or
	 * non-decimal text throws.
	 */
	public String convertPINinHex()
	{
		String hexPin = null;
		String pin_str = null;
		   int myInt = 0;
		   //converting pin in hex
		   pin_str  = this.pin.trim(); 
		   
		   // a PIN that already contains hex letters is returned unchanged
		   if((pin_str.indexOf("a")>=0)||(pin_str.indexOf("A")>=0)||
			(pin_str.indexOf("b")>=0)||(pin_str.indexOf("B")>=0) ||
			(pin_str.indexOf("c")>=0)||(pin_str.indexOf("C")>=0) ||
			(pin_str.indexOf("d")>=0)||(pin_str.indexOf("D")>=0)||
			(pin_str.indexOf("e")>=0)||(pin_str.indexOf("E")>=0) ||
			(pin_str.indexOf("f")>=0)||(pin_str.indexOf("F")>=0))
		   {
			   return pin_str;
		   }
		  
		   String orgPIN = pin_str; 
		   if(orgPIN.startsWith("U"))
		   {
			   orgPIN = orgPIN.substring(1);  
		   }  
		   myInt = Integer.parseInt(orgPIN);
		   if(myInt > 9)
		   {
			   hexPin = Integer.toHexString(myInt);
			   this.pin = new String("U"+ hexPin);
			   pin_str = this.pin;
		   }
		   return pin_str;
	}
}
