/*
 * Two multi-chat modes; fromName needs the exact constant name.
 */
package net.rim.protocol.im.service.sametime;

public enum MultiChatMode {
	MULTI_CHAT_FROM_DEVICE,
	MULTI_CHAT_FROM_SERVER;
	
	public static MultiChatMode fromName(String s) {
		return Enum.valueOf(MultiChatMode.class, s);
	}
}
