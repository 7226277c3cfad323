/*
 * Combines a message id, a read-only List of ids, status, reason, timestamp and a
 * QualityOfService.
 */
package net.rim.protocol.pap.pap10;

import java.util.List;

public interface StatusqueryResult {
    String getMessageId();

    void setMessageId(String messageId);

    /**
     * The id list has only a getter and a raw List type.
     */
    List getMessageIds();

    String getStatus();

    void setStatus(String status);

    String getReason();

    void setReason(String reason);

    QualityOfService getQualityOfService();

    void setQualityOfService(QualityOfService qualityOfService);

    String getTimestamp();

    void setTimestamp(String timestamp);
}
