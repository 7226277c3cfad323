/*
 * Holds a message id, a status and a note as read-write strings.
 */
package net.rim.protocol.pap.pap10;

public interface ProgressNote {
    String getMessageId();

    void setMessageId(String messageId);

    String getStatus();

    void setStatus(String status);

    String getNote();

    void setNote(String note);
}
