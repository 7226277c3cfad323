/*
 * Status registered for tag 4 with the name Expired; getInstance lazily creates one shared object
 * whose tag stays 0.
 */
package net.rim.protocol.srp.status;

public class ExpiredStatus extends Status {
    private static Status instance = null;

    public ExpiredStatus() {
        super();
    }

    @Override
    public String getName() {
        return "Expired";
    }

    public static Status getInstance() {
        if (instance == null)
            instance = new ExpiredStatus();
        return instance;
    }
}
