package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

public class Base64 
{
	/** The 64 Base64 characters followed by the '=' pad character. */
	protected static char[] alphabet = new String("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=").toCharArray();
	/**
	 * Indexed by character code 0 to 255; -1 marks characters that decode skips, including '=' and
	 * whitespace.
	 */
	private static byte decodeTable[] = new byte[256];
	
	static 
	{
		// Initialize decode table to all -1's
		for(int i = 0; i < 256; i++) 
			decodeTable[i] = (byte) -1;
		
		// Initialize entries for A-Z, a-z, 0-9, + and /
		for(int i = (int) 'A'; i <= (int) 'Z'; i++) 
			decodeTable[i] = (byte)(i - (int) 'A');
		
		for(int i = (int) 'a'; i <= (int) 'z'; i++) 
			decodeTable[i] = (byte)(26 + i - (int) 'a');
		
		for(int i =(int)  '0'; i <= (int) '9'; i++) 
			decodeTable[i] = (byte)(52 + i - (int) '0');
		
		decodeTable[(int)'+'] = 62;
		decodeTable[(int)'/'] = 63;
	}

	public static byte[] decode(char[] b64Array) 
	{
		// Counts only alphabet characters, so padding and noise do not enlarge the output.
		int numberOfUnpaddedCharsInList = b64Array.length;
		
		for(int i=0;i<b64Array.length;i++)
		{
			//check to see if any of the char array characters fall
			//outside of the ISO8859-1 set and correspond with the
			//base64 decodetable values
			if(b64Array[i] > 255 || decodeTable[ (int)b64Array[i] ] < 0)
				numberOfUnpaddedCharsInList--;
		}
		
		// Every 4 bytes input will translate to following 3 bytes; just
		// the typical naive math.

		int calculatedNumberOfOutputBytesNeeded = (numberOfUnpaddedCharsInList/4)*3;

		// The last block --could-- require 1 or 2 pad characters there -
		// the only time that a calculated length would not be an exact
		// multiple of 3 bytes. Add the required value here.

		if(numberOfUnpaddedCharsInList % 4 == 3)
		{
			// Three leftover characters carry 18 bits, which is two whole bytes; e.g. 7 characters
			// give 3 + 2 = 5 bytes.
			calculatedNumberOfOutputBytesNeeded += 2;
		}
		else if(numberOfUnpaddedCharsInList % 4 == 2)
		{
			// Two leftover characters carry 12 bits, one byte. A single leftover character carries
			// only 6 bits and adds nothing.
			calculatedNumberOfOutputBytesNeeded += 1;
		}
		
		byte[] decodedBytes = new byte[calculatedNumberOfOutputBytesNeeded];   
		int outputBlockIterator = 0;   
		int localHolder = 0;            
		// Number of bits in localHolder not yet written out; it is always below 8 between
		// characters.
		int validInputBits = 0;

		// For each input character...
		for(int inputCharIterator = 0;  inputCharIterator < b64Array.length; inputCharIterator++) 
		{
			// Skip any non-alphabet characters
			byte entryValueFetchedFromDecodeTable;

			//It is possible that b64Array contains a non ISO8859-1 character.
			//If this is the case, do not look up from the decode table and
			//simply assign this to a byte value that will not break anything.
			if(b64Array[inputCharIterator] > 255)
				entryValueFetchedFromDecodeTable = ((byte)-1);
			else
				entryValueFetchedFromDecodeTable = (decodeTable[(int) b64Array[inputCharIterator]]);

			// If char was in the decodeTable, use it.
			if(entryValueFetchedFromDecodeTable >= 0) 
			{
				// We have another 6 bits of data to add to our "current" value.
				//This is done by shifting current value left and or'ing in new bits.
				localHolder <<= 6;
				validInputBits += 6; 

				// Older bits shift off the top of the int, but only the low validInputBits + 8
				// bits are ever read.
				localHolder |= (int)(entryValueFetchedFromDecodeTable);

				// Once the data is at least a byte long, add it to the output array
				if(validInputBits >= 8) 
				{
					validInputBits -= 8;   
					// Takes the 8 bits sitting just above the ones still pending.
					decodedBytes[outputBlockIterator] = (byte)((localHolder >> validInputBits) & 0x000000ff);
					outputBlockIterator++;
				}
			}
		}
		// Any fewer-than-8 bits left at the end are dropped.
		return decodedBytes;
	}

	/**
	 * Produces 4 characters per started 3-byte group, e.g. 5 bytes give 8 characters, the last one
	 * '='.
	 */
	public static char[] encode(byte[] byteArray)
	{
		//round up to the exact length needed
		char[] rslt = new char[((byteArray.length+2)/3)*4];

		int redundant;
		int bytes;
		int bytepointer = 0;
		int resultpointer = 0;
		
		while(bytepointer < byteArray.length)
		{
			redundant = 0;
			// Packs up to three bytes into 24 bits, first byte highest; a missing byte stays zero
			// and increments redundant.
			bytes = (0xFF & byteArray[bytepointer])<<8;
			
			if(bytepointer+1 < byteArray.length)
				bytes = bytes | (0xFF & byteArray[bytepointer+1]);
			else
				++redundant;

			bytes <<= 8;
			
			if(bytepointer+2 < byteArray.length)
				bytes = bytes | (0xFF & byteArray[bytepointer+2]);
			else
				++redundant;

			// Per spec for unfilled characters =
			rslt[resultpointer+3] = redundant >= 1 ? '=' : alphabet[bytes & 0x3f]; 
			bytes >>= 6;
			// With only one input byte there are just 8 data bits, so the third character is
			// padding as well.
			rslt[resultpointer+2] = 	redundant == 2 ? '=' : alphabet[bytes & 0x3f]; 
			bytes >>= 6;
			// The first two characters always hold data, since even one byte spans 12 bits.
			rslt[resultpointer+1] = alphabet[bytes & 0x3f]; 
			bytes >>= 6;
			rslt[resultpointer+0] = alphabet[bytes & 0x3f]; 
			bytepointer+=3;
			resultpointer+=4;
		}

		return rslt;
	}

	public static String decodeString(String in)
	{
		// null yields an empty string. Decoded bytes become characters through the platform
		// default charset.
		return in == null ? "" : new String(decode(in.toCharArray()));
	}

	public static String encodeString(String in)
	{
		// getBytes uses the platform default charset, so non-ASCII input encodes differently
		// across platforms.
		return in == null ? "" : new String(encode(in.getBytes()));
	}
}
