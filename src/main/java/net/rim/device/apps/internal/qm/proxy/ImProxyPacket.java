/*
 * Adds package-private writers to IMPacket, one for each kind of IM record. Each writer takes the
 * DataBuffer to fill plus that record's fields, given as strings, ints, booleans, string arrays or
 * ProxyDescriptor entries. Every body is empty, so a call writes nothing to the buffer and ignores
 * its other arguments. Because the methods have package access, only classes in this package or
 * subclasses in it can call or override them. This means a subclass must supply any real encoding.
 */
package net.rim.device.apps.internal.qm.proxy;

import net.rim.device.api.util.server.DataBuffer;

public class ImProxyPacket extends IMPacket {

    void writeAck(DataBuffer buffer) {
    }

    void writeAccount(DataBuffer buffer, String field1, String factName, String[] mediaTags, String field4, String field5) {
    }

    void writeCapabilities(DataBuffer buffer, int team, String value, String imIdTag, String msgTypeTag, String preTag,
            String mediaTag) {
    }

    void writeCode(DataBuffer buffer, int field1, String field2, String field3) {
    }

    void writeContact(DataBuffer buffer, String contactInfoTag, String conName, String addressTag, String ver, String conId) {
    }

    /**
     * Takes descriptors whose children are ProxyEndpoints, but reads neither the descriptors nor
     * their children.
     */
    void writeDescriptors(DataBuffer buffer, String value1, ProxyDescriptor[] descriptors) {
    }

    void writeFlagged(DataBuffer buffer, int value, String multiChatTag, String descTag, String field4, boolean field5) {
    }

    void writeGroup(DataBuffer buffer, String field1, String field2, String field3, String field4, String field5) {
    }

    void writeGroupList(DataBuffer buffer, String[] messageBufTag, String[] field2, String groupITemTag, String field4,
            String field5, String field6) {
    }

    /**
     * Takes only the buffer and, like the other writers, leaves it as it was.
     */
    void writeHeader(DataBuffer buffer) {
    }

    void writeLogin(DataBuffer buffer, int folder, String forwardTag, String ver, String field4, String operatorTag,
            String typeTag) {
    }

    void writeMessage(DataBuffer buffer, int field1, String innerBufTag, String ver, String auditTag, String msgTypeTag) {
    }

    void writeNotice(DataBuffer buffer, int folder, String field2, String field3, String field4, String butTag) {
    }

    void writeOption(DataBuffer buffer, String field1, boolean field2, String field3) {
    }

    void writePair(DataBuffer buffer, String field1, String field2) {
    }

    void writeRegistration(DataBuffer buffer, int field1, String field2, String field3, String field4) {
    }

    void writeRoster(DataBuffer buffer, int uploadGroup, String f, String mediaTag, String prevTag, String senderTag,
            String iconTag, String field7, String preId) {
    }

    void writeSession(DataBuffer buffer, int field1, String field2, String field3, String field4, String f, String type,
            String field7, String field8) {
    }

    void writeSettings(DataBuffer buffer, String field1, boolean field2, boolean field3, int field4, String field5) {
    }

    void writeStatus(DataBuffer buffer, String partId, String msgType) {
    }

    void writeStatusDetail(DataBuffer buffer, int field1, String field2, String field3, String field4, String field5) {
    }

    void writeText(DataBuffer buffer, String text) {
    }
}
