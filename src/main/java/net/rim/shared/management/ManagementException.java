package net.rim.shared.management;

/**
 * Base Management Exception
 */
public class ManagementException extends Exception {

    /**
     * ManagementException constructor
     */
    public ManagementException() {
    }

    /**
     * ManagementException constructor
     */
    public ManagementException(String detail) {
        // The detail becomes the text returned by getMessage().
        super(detail);
    }
}
