package net.rim.protocol.gpaklayer;

/**
 * Holds a label and raw bytes. The array is stored and returned as the same reference, not copied.
 */
public class ContentHolder
{
	private String label;
	private byte[] content;
	
	// Public get methods
	public String getLabel()
	{
		return label;
	}
	
	public byte[] getContent()
	{
		return content;
	}
	
	// Public clear method
	public void clear()
	{
		// After clear, both getters return null until the set methods run again.
		content = null;
		label = null;
	}
	
	// Public set methods
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public void setContent(byte[] content)
	{
		this.content = content;
	}
}
