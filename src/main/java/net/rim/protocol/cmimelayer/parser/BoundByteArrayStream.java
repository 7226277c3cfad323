/*
 * Extends ByteArrayOutputStream with a final StreamOwner reference fixed at construction, so the
 * buffered bytes stay tied to one owner.
 */
package net.rim.protocol.cmimelayer.parser;

import java.io.ByteArrayOutputStream;

class BoundByteArrayStream extends ByteArrayOutputStream
{
	final StreamOwner owner;
	
	//*********************************************************************
	//Constructor
	//*********************************************************************
	public BoundByteArrayStream (StreamOwner streamOwner)
	{
		// Store the information

		owner = streamOwner;
	}
}
