/*
 * Carries one SIP message's pin, payload bytes and type as a mutable holder read and replaced
 * through plain accessors. convertPINinHex is the only method with logic: it turns a decimal pin,
 * with or without a leading U, into hex, and writes the result back into pin when the number
 * exceeds 9.
 */
package net.rim.protocol.bbsip.packet;

/**
 * A pin, raw bytes and a type. Every constructor sets version to 16.
 */
public class BBSIP2Packet {

	protected int type;   // packet type 
	protected byte version;
	protected String pin;
	protected byte[] data;

	
	public BBSIP2Packet(String pin, byte[] data) {
		this.pin = pin;
		this.data = data;
		this.version = 16;
		this.type = 0;
	}
	

	public BBSIP2Packet(String pin, byte[] data, int type) {
		this.pin = pin;
		this.data = data;
		this.version = 16;
		this.type = type;   
	}
	
	
	public BBSIP2Packet() {
		this.type = 0;
		this.pin = null;
		this.data = null;
		this.version = 16;
	}

	public String getPIN() {
		return pin;
	}

	public byte[] getData() {
		return data;
	}
	public int getType() {
		return type;
	}
	public byte getVersion() {
		return version;
	}

	public void setPIN(String pin) {
		this.pin = pin;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
	public void setType(int t)
	{
		this.type = t;
	}
	
	// covert pin if number > 9 to hex
	public String convertPINinHex()
	{
		String pinx = null;
		String hexstr = null;
		int intpin=0;
		
		// A null pin throws NullPointerException here.
		pinx = pin.trim();
		
		// Any hex letter means the pin counts as already converted and is returned trimmed,
		// leaving the field untouched.
		if ((pinx.indexOf("a") >= 0) ||
			(pinx.indexOf("A") >= 0) ||
			(pinx.indexOf("b") >= 0) ||
			(pinx.indexOf("B") >= 0) ||	
			(pinx.indexOf("c") >= 0) ||
			(pinx.indexOf("C") >= 0) ||
			(pinx.indexOf("d") >= 0) ||
			(pinx.indexOf("D") >= 0) ||
			(pinx.indexOf("e") >= 0) ||
			(pinx.indexOf("E") >= 0) ||
			(pinx.indexOf("f") >= 0) ||
			(pinx.indexOf("F") >= 0) )
			return pinx;
		
		String digits = pinx;
		if (pinx.startsWith("U"))
		     digits = pinx.substring(1);
		    		 
		     // Non-numeric digits throw NumberFormatException. A value up to 9, such as "U7", is
		     // returned unchanged.
		     intpin = Integer.parseInt(digits);
		    	// covert number > 9 to hex pin number
		     if (intpin > 9)
		     {
		    	 // For example, "U26" gives "1a" and pin becomes "U1a". A pin without U also gains
		    	 // it, so "30" becomes "U1e".
		    	 hexstr = Integer.toHexString(intpin);	    	
		    	 pin = new String("U" + hexstr);
		    	 pinx = pin;
		     }	
		    return pinx;
		    			
		     		
	}

}
