/*
 * Callback contract for status, error and warning reports, each carrying an integer severity
 * level.
 */
package torbeto.mirrim.gateway;

public interface MailEventListener {
    void notifyStatus(int severityLevel, String message);

    void notifyError(int severityLevel, String message);

    void notifyWarning(int severityLevel, String message);
}
