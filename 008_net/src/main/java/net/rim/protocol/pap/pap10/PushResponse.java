/*
 * Holds message id, status, reason and timestamp strings, plus a ResponseResult, all read-write.
 */
package net.rim.protocol.pap.pap10;

import java.util.List;

public interface PushResponse {
    String getMessageId();

    void setMessageId(String messageId);

    /**
     * The details list has only a getter and is a raw List.
     */
    List getDetails();

    ResponseResult getResult();

    void setResult(ResponseResult result);

    String getStatus();

    void setStatus(String status);

    String getReason();

    void setReason(String reason);

    String getTimestamp();

    void setTimestamp(String timestamp);
}
