/*
 * Holds a message id, a reason and a detail, each as a readable and writable string.
 */
package net.rim.protocol.pap.pap10;

public interface BadmessageResponse {
    String getMessageId();

    void setMessageId(String messageId);

    String getReason();

    void setReason(String reason);

    String getDetail();

    void setDetail(String detail);
}
