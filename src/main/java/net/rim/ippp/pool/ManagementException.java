/*
 * Checked exception raised by pools, policies and factories when managing objects fails.
 */
package net.rim.ippp.pool;

public class ManagementException extends Exception {
    public ManagementException() {

    }

    public ManagementException(String message) {
        super(message);
    }


}
