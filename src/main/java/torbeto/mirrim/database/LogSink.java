/*
 * Receives log output: plain messages, and error messages paired with a throwable.
 */
package torbeto.mirrim.database;

public interface LogSink
{
    void logMessage(final String p0);
    
    void logError(final String p0, final Throwable p1);
}
