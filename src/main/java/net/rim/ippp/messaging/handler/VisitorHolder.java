package net.rim.ippp.messaging.handler;

import net.rim.ippp.translation.GmeLayer;

/**
 * DESCRIPTION Visitor that holds the layer a visited value is handed to
 * 
 */
public class VisitorHolder extends Visitable
{
	/**
	 * The layer for which this object is a visitor
	 */
	private GmeLayer processor;

	/**
	 * @return GmeLayer Returns value of the layer for which this object is a visitor
	 */
	public GmeLayer getProcessor()
	{
		return processor;
	}

	/**
	 * @param l Sets value of the layer for which this object is a visitor
	 */
	public void setProcessor(GmeLayer l)
	{
		// BinaryValue.accept calls the layer through this value; if it is null, accept only logs
		// the resulting exception.
		processor = l;
	}
}
