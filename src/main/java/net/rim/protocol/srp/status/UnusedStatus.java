/*
 * Status registered for tag 7 with the name Unused; getInstance lazily creates one shared object
 * whose tag stays 0.
 */
package net.rim.protocol.srp.status;

public class UnusedStatus extends Status {
    private static Status instance = null;

    public UnusedStatus() {
        super();
    }

    @Override
    public String getName() {
        return "Unused";
    }

    public static Status getInstance() {
        if (instance == null) {
            instance = new UnusedStatus();
        }
        return instance;
    }
}
