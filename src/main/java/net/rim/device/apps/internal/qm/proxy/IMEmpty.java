/*
 * Concrete IMPacket whose hooks all do nothing: onIncoming ignores the buffer, every write* method
 * leaves it untouched, and getUserId returns an empty string. The IMPacket on* methods log
 * dataBuffer.getLength() after calling a write* hook, so an IMEmpty still produces log entries,
 * each carrying the buffer's unchanged size. A subclass can override a single hook and get a
 * packet that handles only that one message.
 */
package net.rim.device.apps.internal.qm.proxy;

import net.rim.device.api.util.server.DataBuffer;

/**
 * Empty implementation of IMPacket allowing selective method overriding.
 */
public class IMEmpty extends IMPacket
{
	/**
	 * With an empty onIncoming, run on a plain IMEmpty passes the authorization check and then
	 * does nothing with the buffer. These overrides keep IMPacket's package-private access, which
	 * limits overriding of the hooks to classes in this package.
	 */
	@Override
	void onIncoming(DataBuffer dataBuffer)
	{}

	/**
	 * The empty string matches run's own default user id, so a refused IMEmpty packet still
	 * reaches onLoginResponse. There the empty writeLoginResponse below writes nothing, and only
	 * the log entry is produced.
	 */
	@Override
	String getUserId(DataBuffer dataBuffer)
	{
		return "";
	}

	@Override
	void writeLoginResponse(DataBuffer dataBuffer, int reason, String id, String startFrom, String queryTag)
	{}

	@Override
	void writeLogout(DataBuffer dataBuffer, int reason, String lastActivityTime)
	{}

	@Override
	void writeContactListUpdate(DataBuffer dataBuffer, String contactListStartPoint, ServerProxyProtocol.Group[] contactList)
	{} 

	@Override
	void writeAddGroupResponse(DataBuffer dataBuffer, int result, String additionalCode, String groupId, String groupName, String existingGroupPacketTag)
	{}

	@Override
	void writeRemoveGroupResponse(DataBuffer dataBuffer, int result, String additionalCode, String groupId, String groupName, String existingGroupPacketTag)
	{}

	@Override
	void writeRenameGroupResponse(DataBuffer dataBuffer, int result, String additionalCode, String groupId, String origGroupName, String groupPacketTag, String newGroupName)
	{}

	@Override
	void writeAddContactResponse(DataBuffer dataBuffer, int result, String additionalCode, String type, String contactId, String groupId, String origGroupName, String newGroupName, String groupPacketTag)
	{}

	@Override
	void writeAcceptContactRequest(DataBuffer dataBuffer, String type, String contactId)
	{}

	@Override
	void writeRemoveContactResponse(DataBuffer dataBuffer, int result, String additionalCode, String type, String contactId, String groupId, String contactPacketTag)

	{}

	@Override
	void writeRenameContactResponse(DataBuffer dataBuffer, int results, String type, String contactId, String nickname)
	{}

	@Override
	void writeMoveContactResponse(DataBuffer dataBuffer, int result, String additionalCode, String type, String contactId, String fromGroup, String toGroup, String origGroupPacketTag, String newGroupPacketTag)
	{}

	@Override
	void writeBlockContactResponse(DataBuffer dataBuffer, int result, String additionalCode, String type, String contactId, boolean show)
	{}

	@Override
	void writeUpdatePresence(DataBuffer dataBuffer, String type, boolean available, boolean pendingPresence, int presenceState, String fromUserId)
	{}

	/**
	 * With an empty writeKeepAlive, onServerKeepAlive logs the buffer's length as it was before
	 * the call.
	 */
	@Override
	void writeKeepAlive(DataBuffer dataBuffer)
	{}

	@Override
	void writeTyping(DataBuffer dataBuffer, String typingEventData, boolean typingState, String typingSourceUserId)
	{}

	@Override
	void writeMessage(DataBuffer dataBuffer, String type, String groupId, String disallowCodes, String messageSeqNumber, String message)
	{}

	@Override
	void writeMultiMessage(DataBuffer dataBuffer, String messageSeqNumber, String from, String[] to, String disallowCodes, String message)
	{}  

	@Override
	void writeInviteParticipantRequestBroadcast(DataBuffer dataBuffer, String type, String groupId, String messageSeqNumber, String sender, String inviteName)
	{}

	@Override
	void writeInviteParticipantResponse(DataBuffer dataBuffer, int result, String type, String groupId, String messageSeqNumber, String sender)
	{} 

	@Override
	void writeAcceptInvitationRequest(DataBuffer dataBuffer, String[] conversationParticipants, String[] conversationMemberTypes, String type, String prefix, String invitationCookie, String invitationDecision)
	{}

	@Override
	void writeLeaveConversationBroadcast(DataBuffer dataBuffer, String type, String groupId)
	{} 
}
