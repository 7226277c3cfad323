/*
 * A PushException subtype that only passes its message to the superclass.
 */
package torbeto.mirrim.protocol;

public class ProtocolException2 extends PushException {

    public ProtocolException2(String message) {
        super(message);
    }



}
