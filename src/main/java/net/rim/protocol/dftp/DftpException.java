package net.rim.protocol.dftp;

/**
 * Dftp exception.
 */
public class DftpException extends Exception {
    /**
     * A fixed value keeps serialized instances compatible when the class changes.
     */
    private static final long serialVersionUID = -1306980912801946836L;

    /**
     * Constructor.
     * 
     * @param msg message
     */
    public DftpException(String msg) {
        super(msg);
    }
}
