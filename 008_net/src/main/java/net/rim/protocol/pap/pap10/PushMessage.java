/*
 * Describes a message with id, body, content type, subject, a QualityOfService, and timestamp and
 * expiry kept as plain strings with no parsing.
 */
package net.rim.protocol.pap.pap10;

import java.util.List;

public interface PushMessage {
    String getMessageId();

    void setMessageId(String messageId);

    String getBody();

    void setBody(String body);

    String getContentType();

    void setContentType(String contentType);

    /**
     * Recipients have only a getter returning a raw List, and there is no setter.
     */
    List getRecipients();

    String getSubject();

    void setSubject(String subject);

    QualityOfService getQualityOfService();

    void setQualityOfService(QualityOfService qualityOfService);

    String getTimestamp();

    void setTimestamp(String timestamp);

    String getExpiry();

    void setExpiry(String expiry);
}
