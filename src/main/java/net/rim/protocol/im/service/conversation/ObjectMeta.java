/*
 * Mutable metadata for a transferred object: name, clip type, size and audio encoding.
 * MessagingSession reads the size as a content length, turning values above Integer.MAX_VALUE into
 * -1, and treats a non-null audio encoding as message type 2.
 */
package net.rim.protocol.im.service.conversation;

public class ObjectMeta {
	private String _name;
	/**
	 * Defaults to FILE until setClipType is called.
	 */
	private ClipType clipType = ClipType.FILE;
	private long size;
	private String audioEncoding;

	public String getAudioEncoding() {
		return this.audioEncoding;
	}

	public void setAudioEncoding(String audioEncoding) {
		this.audioEncoding = audioEncoding;
	}

	public String getName() {
		return this._name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public long getSize() {
		return this.size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * @return the clipType
	 */
	public ClipType getClipType() {
		return clipType;
	}

	/**
	 * @param clipType
	 *            the clipType to set
	 */
	public void setClipType(ClipType clipType) {
		this.clipType = clipType;
	}
}
