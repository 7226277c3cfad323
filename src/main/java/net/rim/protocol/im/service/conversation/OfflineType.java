/*
 * Offline message types; OFFLINE_IM carries the text "OfflineIM", and fromName throws for anything
 * but the constant's name.
 */
package net.rim.protocol.im.service.conversation;

public enum OfflineType {
	OFFLINE_IM("OfflineIM");

	public static OfflineType fromName(String name) {
		return Enum.valueOf(OfflineType.class, name);
	}

	private final String type;

	private OfflineType(final String type) {
		this.type = type;
	}

	/**
	 * @return the type
	 */
	String getType() {
		return this.type;
	}
}
