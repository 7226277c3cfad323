/*
 * Implements Packet with empty bodies: buffers passed to it keep their contents and position, and
 * nothing is parsed or written.
 */
package net.rim.ippp.a.b.t.aT.aU.aV.codec;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.ippp.a.b.g.w.messaging.Attribute2;

/**
 * An implementation of {@link Packet} that writes nothing and reads nothing.
 */
public class NullRecordWriter extends Packet {
    @Override
    public String readPayload(DataBuffer buffer) {
        return "";
    }

    @Override
    public void processBuffer(DataBuffer buf) {
    }

    @Override
    public void writeAcceptContactRequest(DataBuffer buf, String sn, String contact) {
    }

    @Override
    public void writeAcceptInvitationRequest(DataBuffer buf, String[] sn, String[] roster, String conv, String topic, String welcome, String channelId) {
    }

    @Override
    public void writeAddContactResponse(DataBuffer buf, int cmdId, String sn, String contact, String groupId, String errorCode, String errorMessage, String nickname, String contactId) {
    }

    @Override
    public void writeBlockContactResponse(DataBuffer buf, int cmdId, String sn, String contact, String errorCode, boolean blocked) {
    }

    @Override
    public void writeAddGroupResponse(DataBuffer buf, int cmdId, String sn, String groupId, String errorCode, String errorMessage) {
    }

    @Override
    public void writeRemoveContactResponse(DataBuffer buf, int cmdId, String sn, String oldGroupId, String contact, String errorCode, String errorMessage) {
    }

    @Override
    public void writeContactList(DataBuffer buf, String sn, Attribute2[] contacts) {
    }

    @Override
    public void writeInviteParticipantBroadcast(DataBuffer buf, String sn, String sender, String roster, String channelId, String message) {
    }

    @Override
    public void writeRecord28(DataBuffer buf, int cmdId, String sn, String channelId, String errorCode, String errorMessage) {
    }

    @Override
    public void writeKeepAlive(DataBuffer buf) {
    }

    @Override
    public void writeLeaveConversationBroadcast(DataBuffer buf, String sn, String channelId) {
    }

    @Override
    public void writeLoginResponse(DataBuffer buf, int cmdId, String sn, String pi, String ji) {
    }

    @Override
    public void writeLogout(DataBuffer buf, int cmdId, String sn) {
    }

    @Override
    public void writeMoveContact(DataBuffer buf, int cmdId, String sn, String contact, String oldGroupId, String errorCode, String errorMessage, String newGroupId, String prevGroupId) {
    }

    @Override
    public void writeMessage(DataBuffer buf, String sn, String sender, String channelId, String timestamp, String message) {
    }

    @Override
    public void writeMultiMessage(DataBuffer buf, String sn, String sender, String[] roster, String channelId, String message) {
    }

    @Override
    public void writeRemoveGroupResponse(DataBuffer buf, int cmdId, String sn, String groupId, String errorCode, String errorMessage) {
    }

    @Override
    public void writeRenameContactResponse(DataBuffer buf, int cmdId, String sn, String contact, String nickname) {
    }

    @Override
    public void writeInviteParticipantResponse(DataBuffer buf, int cmdId, String sn, String conv, String roster, String errorCode, String errorMessage) {
    }

    @Override
    public void writeTyping(DataBuffer buf, String sn, boolean typing, String data) {
    }

    @Override
    public void writePresenceUpdate(DataBuffer buf, String sn, boolean mobile, boolean challenge, int level, String ji) {

    }
}
