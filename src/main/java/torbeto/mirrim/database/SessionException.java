package torbeto.mirrim.database;

/**
 * Carries no message or cause; only the type signals the failure.
 */
public class SessionException extends Exception
{
    public SessionException() {
    }
}
