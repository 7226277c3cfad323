/*
 * Pairs a String label with a digest byte array; the setters store both by reference, the getters
 * return them as stored, and clear resets both to null.
 */
package net.rim.protocol.gpaklayer;

public class LabeledDigest{
	private String label;
	private byte[] digest;

	public String getLabel(){
		try { return this.label; } 
		catch (IllegalArgumentException e) { throw e; }
		catch (NullPointerException e) { throw e; } 
	}
	
	public byte[] getDigest(){
		try { return this.digest; } 
		catch (IllegalArgumentException e) { throw e; }
		catch (NullPointerException e) { throw e; } 
	}


	public void clear(){
		try{
			digest = null;
			label = null;
			
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
	
	
	public void setLabel(String label){
		try{
			this.label = label;
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
	public void setDigest(byte[] digest){
		try{
			// The array is kept, not copied, so getDigest returns the same object the caller
			// passed in.
			this.digest = digest;
		}
		catch (IndexOutOfBoundsException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
}
