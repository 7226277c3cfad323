/*
 * Checked exception that carries only a message; ProtocolException3 extends it.
 */
package torbeto.mirrim.gateway;

public class TransportException extends Exception {
    public TransportException(String message) {
        super(message);
    }
}
