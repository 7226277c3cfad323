/*
 * Message modes; only DEFAULT exists, with type value 1, and fromName throws for any other name.
 */
package net.rim.protocol.im.service.conversation;

public enum MessageMode {

	DEFAULT(1);

	public static MessageMode fromName(String name) {
		return Enum.valueOf(MessageMode.class, name);
	}

	private final int type;

	private MessageMode(final int type) {
		this.type = type;
	}

	/**
	 * @return the type
	 */
	int type() {
		return this.type;
	}

}
