/*
 * Status registered for tag 3 with the name Cancelled; getInstance lazily creates one shared
 * object whose tag stays 0.
 */
package net.rim.protocol.srp.status;

public class CancelledStatus extends Status {
    private static Status instance = null;

    public CancelledStatus() {
        super();
    }

    @Override
    public String getName() {
        return "Cancelled";
    }

    public static Status getInstance() {
        if (instance == null) {
            instance = new CancelledStatus();
        }
        return instance;
    }
}
