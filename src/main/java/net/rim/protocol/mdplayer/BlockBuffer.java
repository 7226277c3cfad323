/*
 * Carries a salt, a nonce and a cipher text as three byte arrays that the setters store by
 * reference and the getters return as stored. Nothing here checks their lengths or relates one
 * array to another.
 */
package net.rim.protocol.mdplayer;

public class BlockBuffer{
	private byte[] salt;
	private byte[] nonce;
	private byte[] cipherText;

	public byte[] getCipherText(){
		try { return this.cipherText; } 
		catch (IllegalArgumentException e) { throw e; }
		catch (NullPointerException e) { throw e; } 
	}
	
	public byte[] getNonce(){
		try { return this.nonce; } 
		catch (IllegalArgumentException e) { throw e; }
		catch (NullPointerException e) { throw e; } 
	}


	public byte[] getSalt(){
		try { return this.salt; } 
		catch (IllegalArgumentException e) { throw e; }
		catch (NullPointerException e) { throw e; } 
	}

	public void clear(){
		try{
			// After clear, every getter returns null until its setter runs again.
			nonce = null;
			salt = null;
			cipherText = null;
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
	
	
	public void setCipherText(byte[] cipherText){
		try{
			// The caller's array is kept as is, so getCipherText hands back that same object.
			this.cipherText = cipherText;
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
	public void setNonce(byte[] nonce){
		try{
			this.nonce = nonce;
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
	public void setSalt(byte[] salt){
		try{
			this.salt = salt;
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
}
