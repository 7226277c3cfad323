/*
 * Holds body, header and footer byte arrays as independent mutable references, filled by setters
 * and emptied together by clear().
 */
package net.rim.protocol.mdplayer;

/**
 * Holds pointers to the body, header and footer of a message.
 * 
 */
public class MessageBuffers {

	/**
	 * The message body.
	 */
	private byte[] body;

	/**
	 * The message header.
	 */
	private byte[] header;

	/**
	 * The message trailer.
	 */
	private byte[] footer;

	/**
	 * Returns the associated body byte array.
	 * 
	 * @return The body byte array (NULL if the buffer is not allocated).
	 */
	public byte[] getBody() {
		// Returns the stored array, not a copy, so writes through it change what later callers
		// see.
		return body;
	}

	/**
	 * Returns the associated header byte array.
	 * 
	 * @return The header byte array (NULL if the buffer is not allocated).
	 */
	public byte[] getHeader() {
		return header;
	}

	/**
	 * Returns the associated footer byte array.
	 * 
	 * @return The footer byte array (NULL if the buffer is not allocated).
	 */
	public byte[] getFooter() {
		return footer;
	}

	/**
	 * Clear all the pointers.
	 * 
	 */
	public void clear() {
		// Drops all three references at once; each getter then returns null until set again.
		body = header = footer = null;
	}

	/**
	 * Sets the body byte array.
	 * 
	 * @param body the body buffer
	 */
	public void setBody(byte[] body) {
		// Stores the reference as given; null is accepted.
		this.body = body;
	}

	/**
	 * Sets the header byte array.
	 * 
	 * @param header the header buffer
	 */
	public void setHeader(byte[] header) {
		this.header = header;
	}

	/**
	 * Sets the footer byte array.
	 * 
	 * @param footer the footer buffer
	 */
	public void setFooter(byte[] footer) {
		this.footer = footer;
	}
}
