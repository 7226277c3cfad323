/*
 * Status registered for tag 1 with the name Delivered; getInstance lazily creates one shared
 * object whose tag stays 0.
 */
package net.rim.protocol.srp.status;

public class DeliveredStatus extends Status {
    private static Status instance = null;

    public DeliveredStatus() {
        super();
    }

    @Override
    public String getName() {
        return "Delivered";
    }

    public static Status getInstance() {
        if (instance == null) {
            instance = new DeliveredStatus();
        }
        return instance;
    }
}
