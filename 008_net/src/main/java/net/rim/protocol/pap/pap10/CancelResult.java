/*
 * Holds a List of message ids, read-only, plus writable status and reason strings.
 */
package net.rim.protocol.pap.pap10;

import java.util.List;

public interface CancelResult {
    List getMessageIds();

    String getStatus();

    void setStatus(String status);

    String getReason();

    void setReason(String reason);
}
