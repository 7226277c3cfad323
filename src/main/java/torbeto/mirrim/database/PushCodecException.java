package torbeto.mirrim.database;

/**
 * Checked exception; the no-argument form leaves the message null.
 */
public class PushCodecException extends Exception {
    public PushCodecException() {
    }

    // Constructs a new PushCodecException with the specified detail message.
    public PushCodecException(String message) {
        super(message);
    }
}
