/*
 * Outcome of a connection operation; parse needs the exact constant name.
 */
package net.rim.shared.service.monitor;

public enum OperationResult {
    SUCCESS,
    FAILURE,
    EXCEPTION,
    DISCONNECTED;

    public static OperationResult parse(String value) {
        return Enum.valueOf(OperationResult.class, value);
    }
}
