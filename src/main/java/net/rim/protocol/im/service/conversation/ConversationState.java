/*
 * Three conversation states; fromName throws IllegalArgumentException for any unknown name.
 */
package net.rim.protocol.im.service.conversation;

enum ConversationState {
	REGISTERING, CONVERSING, TERMINATED;

	public static ConversationState fromName(String name) {
		return Enum.valueOf(ConversationState.class, name);
	}
}
