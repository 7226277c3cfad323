/*
 * Holds a message id, an Address, a status and a reason, all read-write.
 */
package net.rim.protocol.pap.pap10;

public interface ResultnotificationResponse {
    String getMessageId();

    void setMessageId(String messageId);

    Address getAddress();

    void setAddress(Address address);

    String getStatus();

    void setStatus(String status);

    String getReason();

    void setReason(String reason);
}
