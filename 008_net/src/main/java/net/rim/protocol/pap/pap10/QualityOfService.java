/*
 * Groups delivery settings as read-write strings: method, priority, reliability, retries, timeout
 * and mode.
 */
package net.rim.protocol.pap.pap10;

public interface QualityOfService {
    String getDeliveryMethod();

    void setDeliveryMethod(String deliveryMethod);

    String getPriority();

    void setPriority(String priority);

    String getReliability();

    void setReliability(String reliability);

    /**
     * Retries and timeout are typed as String, so any numeric meaning is left to whoever reads
     * them.
     */
    String getRetries();

    void setRetries(String retries);

    String getTimeout();

    void setTimeout(String timeout);

    String getMode();

    void setMode(String mode);
}
