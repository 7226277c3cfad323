/*
 * Sync cursor setters for an outgoing message: sender, recipient, body type, body text and chat
 * state.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncCursor;

public interface OutboundMessage extends SyncCursor
{

    void setFrom(String fromValue);

    void setTo(String toValue);

    void setBodyType(BodyType bodyType);

    void setMessageBody(String messageBody);

    void setChatState(ChatState chatStateValue);
}
