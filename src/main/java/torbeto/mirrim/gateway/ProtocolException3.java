/*
 * Checked exception type under TransportException that carries only a message.
 */
package torbeto.mirrim.gateway;

public class ProtocolException3 extends TransportException {
    public ProtocolException3(String message) {
        super(message);
    }
}
