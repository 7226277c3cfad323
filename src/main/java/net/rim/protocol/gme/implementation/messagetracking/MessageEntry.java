package net.rim.protocol.gme.implementation.messagetracking;

/**
 * A module for tracking a specific message.
 */
public class MessageEntry {

    /** The time at which the message will expire. A value of '0' means the message will never expire. */
    protected long _timeoutTime;

    /** The transaction identifier for the current object. */
    protected int _transactionIdentifier;

    /** The layerIdentifier for the current object. */
    protected String _layerIdentifier;

    /** Whether or not delivery has been received. */
    protected boolean _deliveredRecieved;

    /** Whether or not handling was required to be reported. */
    protected boolean _handledExpected = false;

    /** Whether or not handling has been received. */
    protected boolean _handledRecieved;

    /**
     * Default constructor.
     */
    public MessageEntry() {
        // _handledExpected keeps its field initializer of false, and _layerIdentifier stays null
        // until set_layerIdentifier is called.
        _deliveredRecieved = false;
        _handledRecieved = false;
        _timeoutTime = 0;
        _transactionIdentifier = 0;
    }

    /**
     * Gets the layerIdentifier for the current object.
     *
     * @return The layerIdentifier.
     */
    public String get_layerIdentifier() {
        return _layerIdentifier;
    }

    /**
     * Gets the time that the message will expire. Value of '0' means the message will not expire.
     *
     * @return The timeout time.
     */
    public long get_timeoutTime() {
        return _timeoutTime;
    }

    /**
     * Gets the transaction identifier for the current object.
     *
     * @return The transaction identifier.
     */
    public int get_transactionIdentifier() {
        return _transactionIdentifier;
    }

    /**
     * Gets whether or not Delivery has been received.
     *
     * @return True if the message has been delivered.
     */
    public boolean is_deliveredRecieved() {
        return _deliveredRecieved;
    }

    /**
     * Gets whether or not handling has been expected.
     *
     * @return True if handling was expected.
     */
    public boolean is_handledExpected() {
        return _handledExpected;
    }

    /**
     * Gets whether or not handling has been received.
     *
     * @return True if the message has been acknowledged.
     */
    public boolean is_handledRecieved() {
        return _handledRecieved;
    }

    /**
     * Gets whether or not the message has expired. Calculates this by comparing the present date to the expiry time.
     *
     * @return True if the message has expired.
     */
    public boolean isExpired() {
        // Zero is the never-expires marker. It is checked first so it is never compared with the
        // clock.
        if (_timeoutTime == 0) {
            return false;
        }
        // _timeoutTime is an absolute time in milliseconds since the epoch, in the same units as
        // System.currentTimeMillis, not a duration. The comparison is strict: a timeout of 5000 is
        // not expired at 5000 but is expired at 5001. Any negative value always counts as expired.
        if (_timeoutTime < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    /**
     * Sets whether or not delivery is beeing received.
     *
     * @param deliveredRecieved
     *            The delivered recieved.
     */
    public void set_deliveredRecieved(boolean deliveredRecieved) {
        // Setting this flag has no side effects. MessageTracker sets it just before it drops the
        // entry from its map.
        _deliveredRecieved = deliveredRecieved;
    }

    /**
     * Sets whether or not handling is expected.
     *
     * @param handledExpected
     *            The handled expected.
     */
    public void set_handledExpected(boolean handledExpected) {
        _handledExpected = handledExpected;
    }

    /**
     * Sets whether or not handling is being received.
     *
     * @param handledRecieved
     *            The handled recieved.
     */
    public void set_handledRecieved(boolean handledRecieved) {
        _handledRecieved = handledRecieved;
    }

    /**
     * Sets the layerIdentifier for the current object.
     *
     * @param layerId
     *            The layerIdentifier.
     */
    public void set_layerIdentifier(String layerId) {
        _layerIdentifier = layerId;
    }

    /**
     * Sets the time at which the message will expire. Value of '0' means the message will not expire.
     *
     * @param timeoutTime
     *            The new timeout time.
     */
    public void set_timeoutTime(long timeoutTime) {
        _timeoutTime = timeoutTime;
    }

    /**
     * Sets the transaction identifier of the current object.
     *
     * @param transactionIdentifier
     *            The transaction identifier.
     */
    public void set_transactionIdentifier(int transactionIdentifier) {
        _transactionIdentifier = transactionIdentifier;
    }

}
