/*
 * Declares error, warning and info logging, each taking a numeric id and a message.
 */
package torbeto.mirrim.protocol;

public interface ProxyEventLogger{

    public void logError(int id, String message);

    public void logWarning(int id, String message);
    
    public void logInfo(int id, String message);    
}
