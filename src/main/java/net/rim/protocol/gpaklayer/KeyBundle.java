/*
 * Groups an IV, a tag and a session key as three byte arrays, each stored and returned by
 * reference through its setter and getter, with clear resetting all three.
 */
package net.rim.protocol.gpaklayer;

public class KeyBundle{
	private byte[] iv;
	private byte[] tag;
	private byte[] sessionKey;

	public byte[] getIv(){
		try { return this.iv; } 
		catch (IllegalArgumentException e) { throw e; }
		catch (NullPointerException e) { throw e; } 
	}
	
	public byte[] getTag(){
		try { return this.tag; } 
		catch (IllegalArgumentException e) { throw e; }
		catch (NullPointerException e) { throw e; } 
	}
	
	public byte[] getSessionKey(){
		try { return this.sessionKey; } 
		catch (IllegalArgumentException e) { throw e; }
		catch (NullPointerException e) { throw e; } 
	}


	public void clear(){
		try{
			// After this, each getter returns null until its setter is called again.
			sessionKey = null;
			iv = null;
			tag = null;
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
	
	
	public void setIv(byte[] iv){
		try{
			// Keeps the caller's array itself, so later changes made through the caller's
			// reference show in what getIv returns.
			this.iv = iv;
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
	public void setTag(byte[] tag){
		try{
			this.tag = tag;
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
	public void setSessionKey(byte[] key){
		try{
			this.sessionKey = key;
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
}
