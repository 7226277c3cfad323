/*
 * Pairs a writable message id with a List of message ids that has no setter.
 */
package net.rim.protocol.pap.pap10;

import java.util.List;

public interface CancelResponse {
    String getMessageId();

    void setMessageId(String messageId);

    List getMessageIds();
}
