/*
 * Carries a full message record: id, status, note, reason, timestamp, subject, body and content
 * type as strings, plus an Address and a QualityOfService.
 */
package net.rim.protocol.pap.pap10;

public interface ResultnotificationMessage {
    String getMessageId();

    void setMessageId(String messageId);

    String getStatus();

    void setStatus(String status);

    String getNote();

    void setNote(String note);

    String getReason();

    void setReason(String reason);

    /**
     * The timestamp is a plain string, so this interface does no format checking.
     */
    String getTimestamp();

    void setTimestamp(String timestamp);

    Address getAddress();

    void setAddress(Address address);

    String getSubject();

    void setSubject(String subject);

    String getBody();

    void setBody(String body);

    QualityOfService getQualityOfService();

    void setQualityOfService(QualityOfService qualityOfService);

    String getContentType();

    void setContentType(String contentType);
}
