/*
 * Status registered for tag 6, whose getName returns the string Unregistred; getInstance lazily
 * creates one shared object whose tag stays 0.
 */
package net.rim.protocol.srp.status;

public class UnregisteredStatus extends Status {
    private static Status instance = null;

    public UnregisteredStatus() {
        super();
    }

    @Override
    public String getName() {
        return "Unregistred";
    }

    public static Status getInstance() {
        if (instance == null) {
            instance = new UnregisteredStatus();
        }
        return instance;
    }
}
