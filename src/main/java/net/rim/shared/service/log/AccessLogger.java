package net.rim.shared.service.log;

/**
 * Writes the access log of devices: one record per access, kept in the PIN log.
 */
public interface AccessLogger {

    boolean isEnabled();

    void logRecord(AccessEvent event);

    void logAccess(String identifier, String module, String message);
}
