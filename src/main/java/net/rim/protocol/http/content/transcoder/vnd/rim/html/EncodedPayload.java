/*
 * Bundles encoded image bytes with an offset and length, as returned by encodeImage.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

class EncodedPayload
{
	public byte[]   data;
	public int 		offset;
	public int  	length;
	
	public EncodedPayload( byte[] data, int offset, int length )
	{
		this.data = data;
		this.offset = offset;
		this.length = length;
	}
}
