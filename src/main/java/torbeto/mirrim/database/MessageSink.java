/*
 * Receives log messages at three levels, each with a numeric code and text.
 */
package torbeto.mirrim.database;

public abstract interface MessageSink
{
  public abstract void logInfo(int code, String message);

  public abstract void logWarning(int code, String message);

  public abstract void logError(int code, String message);
}
