/*
 * Groups a message id, an Address and a note, each with a getter and a setter.
 */
package net.rim.protocol.pap.pap10;

public interface CcqMessage {
    String getMessageId();

    void setMessageId(String messageId);

    Address getAddress();

    void setAddress(Address address);

    String getNote();

    void setNote(String message);
}
