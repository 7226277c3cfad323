/*
 * Status registered for tag 9, whose getName returns the string Submmited; getInstance lazily
 * creates one shared object whose tag stays 0.
 */
package net.rim.protocol.srp.status;

public class SubmittedStatus extends Status {
    private static Status instance = null;

    public SubmittedStatus() {
        super();
    }

    @Override
    public String getName() {
        return "Submmited";
    }

    public static Status getInstance() {
        if (instance == null) {
            instance = new SubmittedStatus();
        }
        return instance;
    }
}
