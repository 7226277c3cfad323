/*
 * Checked exception carrying a text description as its message.
 */
package torbeto.mirrim.database;

public class TransportException extends Exception {
    public TransportException(String desc) {
        super(desc);
    }
};
