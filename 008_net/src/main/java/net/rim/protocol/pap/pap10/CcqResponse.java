/*
 * Carries an Address plus message id, status and reason strings, all with getters and setters, for
 * a response tied to one address.
 */
package net.rim.protocol.pap.pap10;

public interface CcqResponse {
    Address getAddress();

    void setAddress(Address address);

    String getMessageId();

    void setMessageId(String messageId);

    String getStatus();

    void setStatus(String status);

    String getReason();

    void setReason(String reason);
}
