/*
 * Converts device PINs between text and numbers. A string is read as decimal only when it parses
 * and lies between MIN_DEC_PIN and MAX_DEC_PIN; otherwise it is read as hexadecimal. getStringPin
 * uses the same range to pick its output form.
 */
package net.rim.shared.device;

public class PinUtils
{
	public static final int MIN_DEC_PIN=100000;
	public static final int MAX_DEC_PIN=16777216;//0x1000000
	
	public static int convert(byte[] bPin) throws NumberFormatException
	{
		long pinNum=getLongPin(new String(bPin));
		return (int)(pinNum);
	}
	
	public static long getLongPin(String pin) throws NumberFormatException
	{
		boolean decimal=false;
		long num=-1;
		
		try
		{
			// Example: "100000" stays decimal 100000; "99999" is out of range and becomes hex
			// 0x99999 = 629145; "2a" fails as decimal and parses as 42.
			num=Long.parseLong(pin);
			
			if(num>=MIN_DEC_PIN && num<=MAX_DEC_PIN)
				decimal=true;
		}
		catch(NumberFormatException e)
		{
			decimal=false;
		}
		
		if(!decimal)
			num=Long.parseLong(pin,16);
		
		return num;
	}
	
	public static String getStringPin(long pin) throws NumberFormatException
	{
		String stringPin=null;	
		boolean decimal=false;
		try
		{
			if(pin >= MIN_DEC_PIN && pin<=MAX_DEC_PIN)
				decimal=true;
		}
		catch(NumberFormatException e)
		{
			decimal=false;
		}
		
		if(!decimal)
			stringPin=Long.toHexString(pin).toLowerCase();
		else
			stringPin=Long.toString(pin).toLowerCase();			
		
		return stringPin;
	}
}
