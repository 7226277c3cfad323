package torbeto.mirrim.database;

/**
 * Checked exception with an optional message; it adds no fields of its own.
 */
public class SrpProtocolException extends Exception {
    //
    // Exception Implementation
    //

    public SrpProtocolException(String msg) {
    	super(msg);
    }

    public SrpProtocolException() {
    	super();
    }
}
