package net.rim.protocol.im.service.groupwise;

import java.util.AbstractCollection;

/**
 * A request made of a command and its collection of fields, together with
 * its transaction ID and creation time.
 */
public class NMRequest
{
    private String _cmd;
    private AbstractCollection _fields; // Collection of NMField
    /**
     * The ID stays 0 until setTransID is called.
     */
    private int _transID;
    private long _time;

    /**
     * Initialize the NMRequest with basic data
     * 
     * @param cmd
     *            cmd ID
     * @param fields
     *            field collection
     */
    public NMRequest(final String cmd, final AbstractCollection fields) {
        _cmd = cmd;
        // The caller's collection is kept as is, so later changes to it show up in the request.
        _fields = fields;
        // The time is taken at construction, not when the request is sent.
        _time = System.currentTimeMillis();
    }

    /**
     * Command Id
     */
    public String getCmd() {
        return _cmd;
    }

    /**
     * Parameter field collection
     */
    public AbstractCollection getFields() {
        return _fields;
    }

    /**
     * Transaction ID
     */
    public int getTransID() {
        return _transID;
    }

    /**
     * Set transaction ID
     */
    public void setTransID(final int id) {
        _transID = id;
    }

    /**
     * Time created
     */
    public long getTime() {
        return _time;
    }
}
