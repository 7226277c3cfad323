/*
 * Implements the IMPacket2 contract with bodies that do nothing. Every write method returns
 * without touching the supplied DataBuffer, and processBody consumes no bytes from its input. The
 * three value-returning methods answer with fixed constants that ignore their arguments. Because
 * no state is kept and no buffer position moves, calls may come in any order and any number of
 * times with the same outcome. Code that measures output by the growth of the buffer will see zero
 * bytes added by any write call.
 */
package net.rim.ippp.messaging.protocol;

import net.rim.device.api.util.server.DataBuffer;

/** Codec that writes nothing and reads only empty defaults. */
public class DataBufferCodec extends IMPacket2 {

    /**
     * Reads nothing, so the input buffer's position is unchanged after the call and any body bytes
     * remain for whatever reads the buffer next.
     */
    @Override
    public void processBody(final DataBuffer in) {
    }

    /**
     * Like every write method here, this one ignores all its arguments, null ones included, and
     * appends nothing to out.
     */
    @Override
    public void writeAcceptContactRequest(final DataBuffer out, final String screenName, final String notes) {
    }

    @Override
    public void writeAcceptInvitation(final DataBuffer out, final String[] dest, final String[] aliases, final String conversationId,
            final String sender, final String aliasPublic, final String aliasPrivate) {
    }

    /**
     * currentAlias is not declared final, unlike the other parameters, but it is never assigned,
     * so the difference has no effect.
     */
    @Override
    public void writeAddContact(final DataBuffer out, final int transactionId, String currentAlias, final String newAlias, final String newURI,
            final String middleName, final String emailAddresses, final String gender, final String homePhone, final int businessFlags) {
    }

    @Override
    public void writeAddGroup(final DataBuffer out, final int transactionId, final String id, final String alias, final String contactId, final String userName) {
    }

    @Override
    public void writeBlockContact(final DataBuffer out, final int transactionId, final String alias, final String contactId, final String userName, final boolean beBlocked) {
    }

    @Override
    public void writeClientCapabilities(final DataBuffer out, final int index, final int caps) {
    }

    /**
     * groups is never dereferenced, so a null or empty array is accepted without error.
     */
    @Override
    public void writeContactListUpdate(final DataBuffer out, final String userName, final ContactList.Group[] groups, final int flags) {
    }

    @Override
    public void writeInviteParticipantBroadcast(final DataBuffer out, final String id, final String displayName, final String sender, final String invitationMessage, final String divertURI) {
    }

    @Override
    public void writeInviteParticipant(final DataBuffer out, final int transactionId, final String id, final String displayName,
            final String sender, final String invitationMessage) {
    }

    @Override
    public void writeKeepAlive(final DataBuffer out) {
    }

    @Override
    public void writeLeaveConversation(final DataBuffer out, final String id, final String sender) {
    }

    @Override
    public void writeLoginResponse(final DataBuffer out, final int transactionId, final String id, final String message, final String userName) {
    }

    @Override
    public void writeLogoutResponse(final DataBuffer out, final int transactionId, final String message) {
    }

    @Override
    public void writeMessage(final DataBuffer out, final String id, final String displayName, final String sender, final String message,
            final String divertToURI) {
    }

    @Override
    public void writeMoveContact(final DataBuffer out, final int transactionId, final String alias, final String contactId, final String fromGroup, final String toGroup, final String userName, final String oldPosNextId, final String newPosNextId) {
    }

    @Override
    public void writeMultiMessage(final DataBuffer out, final String id, final String displayName, final String[] sendTo, final String originalSender, final String message) {
    }

    @Override
    public void writeRemoveContact(final DataBuffer out, final int transactionId, final String alias, final String contactId, final String fromGroup, final String toGroup, final String userName) {
    }

    @Override
    public void writeRemoveGroup(final DataBuffer out, final int transactionId, final String alias, final String contactId, final String userName, final String currentright) {
    }

    @Override
    public void writeRenameContact(final DataBuffer out, final int transactionId, final String lastPresenceName, final String conversationId, final String alias, final String userName) {
    }

    @Override
    public void writeRenameGroup(final DataBuffer out, final int transactionId, final String currentName,
            final String groupName, final String userName, final String oldPosNextGroupId, final String newPosNextGroupId) {
    }

    @Override
    public void writeTyping(final DataBuffer out, final String id, final boolean isTyping, final String sender) {
    }

    @Override
    public void writePresence(final DataBuffer out, final String id, final boolean blocked, final boolean idle, final int corpCaps, final String awayText) {
    }

    /**
     * fileSize and bytes are not checked against each other or read, so a mismatched size or a
     * null array has no effect.
     */
    @Override
    public void writeOriginIcon(final DataBuffer out, final int transactionId, final String fileLocation, final String id, final int fileSize, final byte[] bytes) {
    }

    @Override
    public void writeCancelInvite(final DataBuffer out, final int transactionId, final String name, final String userName, final String quitMessage) {
    }

    @Override
    public void writeMessageFailed(final DataBuffer out, final int transID, final String screenName) {

    }

    @Override
    public void writeInvalidateConversation(final DataBuffer out, final String convID) {

    }

    @Override
    public void writeOffTheRecord(final DataBuffer out, final String convID, final String userName, final boolean disconnectOTR) {

    }

    @Override
    public void writeContentRequest(final DataBuffer out, final int type, final int subtype) {

    }

    /**
     * Neither byte array is read, so parameters and content may be null or of any length.
     */
    @Override
    public void writeContentMessage(final DataBuffer out, final String screenName, final String displayName, final String PIN,
            final String senderName, final String dataType, final int dataVersion, final int flags, final byte[] parameters,
            final boolean autoResponse, final String messageID, final byte[] content) {

    }

    /**
     * Nothing is read from dataIn, so no EOFException is raised here even when the buffer is
     * empty, despite the throws clause.
     */
    @Override
    public int readServiceId(final DataBuffer dataIn) throws java.io.EOFException {
        // The same constant comes back on every call, independent of the buffer contents.
        return -1;
    }

    @Override
    public boolean requiresAck() {
        // Fixed to true, so any caller logic that acknowledges packets will do so for this codec
        // even though its write methods emit no bytes.
        return true;
    }

    @Override
    public String readSender(final DataBuffer in) {
        // The same constant is returned for every input and is never null, so callers can use the
        // result without a null check.
        return "";
    }
}
