package net.rim.utility.mime;

public class MimeContent {
	private String mimeType;
	private byte[] content;

	/**
	 * This represents a content item. It includes the MIME content type and the data
	 * in the form of a byte array
	 * @param mimeType MIME content type
	 * @param content byte array containing the data
	 */
	public MimeContent( String mimeType, byte [] content ) {
		this.mimeType = mimeType;
		this.content = content;
	}

	/**
	 * Obtain the byte array content
	 * @return byte[] of payload
	 */
	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * MIME type of the content. e.g. "text/plain" or "image/png"
	 * @return MIME type for payload
	 */
	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
