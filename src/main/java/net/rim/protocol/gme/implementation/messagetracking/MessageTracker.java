package net.rim.protocol.gme.implementation.messagetracking;

import java.util.HashMap;

/**
 * Class used to track various messages and notify appropriate location about responses.
 */
public class MessageTracker {

    /** The actions object notified about delivered and handled messages. */
    protected MessageTrackerActions _actions;

    /**
     * Map which holds the GMETransactionIdentifier associated with a MessageEntry.
     */
    protected HashMap _messageMap;

    /**
     * Default constructor that requires the parameters.
     *
     * @param actions
     *            The actions object set by the LLM, responsible for implementing delivery methods.
     */
    public MessageTracker(MessageTrackerActions actions) {
        _actions = actions;
        // The map is keyed by Integer transaction identifiers and holds MessageEntry values. Each
        // entry is removed on its handled report, or on delivery when no handling is expected.
        _messageMap = new HashMap();
    }

    /**
     * Notifies that tracker that a message has been delivered.
     *
     * @param transactionIdentifier
     *            The transaction identifier of the message that has been delivered.
     */
    public void delivery(int transactionIdentifier) {
        // check to see if the transaction identifier exists
        Integer tId = new Integer(transactionIdentifier);

        MessageEntry message = null;
        // A freshly boxed Integer finds the stored key because Integer keys match by value.
        message = (MessageEntry) _messageMap.get(tId);

        // Unknown identifiers and identifiers no longer tracked are ignored without notice. For
        // example, a second delivery for an identifier with no handling expected does nothing.
        if (message != null) {
            // since it does exist, set delivered recieved for that message
            message.set_deliveredRecieved(true);
            // remove message from the map, unless its handled report is still expected
            if (!message.is_handledExpected()) {
                _messageMap.remove(tId);
            }

            // The layer identifier comes from the local reference, since the entry may have left
            // the map. Delivery ends tracking only when no handling is expected, so otherwise a
            // later handled() for the same identifier still reports.
            _actions.messageDelivered(transactionIdentifier, message.get_layerIdentifier());
        }
    }

    /**
     * Notifies the tracker that the delivery of 'transactionIdentifier' has been handled.
     *
     * @param transactionIdentifier
     *            The transaction identifier of the message that has been handled.
     */
    public void handled(int transactionIdentifier) {
        // check to see if the transaction identifier exists
        Integer tId = new Integer(transactionIdentifier);

        MessageEntry message = null;
        message = (MessageEntry) _messageMap.get(tId);

        // The same rules apply as for delivery. Unknown identifiers are ignored, and the entry is
        // gone before the callback runs.
        if (message != null) {
            // since it does exist, set handled received for that message
            message.set_handledRecieved(true);
            // remove message from the map
            _messageMap.remove(tId);
            // report delivered and handled
            _actions.messageDeliveredAndHandled(transactionIdentifier, message.get_layerIdentifier());
        }
    }

    /**
     * Method to retrieve the layerIdentifier associated with the given transaction identifier.
     *
     * @param transactionIdentifier
     *            The transaction identifier to match to a LayerID.
     *
     * @return The layerIdentifier (LayerID).
     */
    public String matchTransactionIdentifierToLayerIdentifier(int transactionIdentifier) {
        // Only call this for an identifier that is still tracked. An unknown or already-reported
        // identifier makes the lookup null, and the call throws NullPointerException.
        return ((MessageEntry) _messageMap.get(new Integer(transactionIdentifier))).get_layerIdentifier();
    }

    /**
     * Method to create a new MessageEntry object, and add it to the map for tracking.
     *
     * @param transactionIdentifier
     *            The transaction identifier for the new message.
     * @param layerIdentifier
     *            The layerIdentifier for the new message.
     * @param handledExpected
     *            Whether or not handling is expected.
     */
    public void newMessage(int transactionIdentifier, String layerIdentifier, boolean handledExpected) {
        // create a new key for the map of the messageEntry
        Integer newTransactionIdentifier = new Integer(transactionIdentifier);
        // create a new messageEntry object
        MessageEntry newMessage = new MessageEntry();
        // No timeout is set, so the entry keeps 0 and never reports itself as expired.
        newMessage.set_handledExpected(handledExpected);
        newMessage.set_transactionIdentifier(transactionIdentifier);
        // The put below replaces any entry already stored under the same identifier, and the
        // earlier one is no longer tracked.
        newMessage.set_layerIdentifier(layerIdentifier);

        // add messageEntry object to the map using newTransactionIdentifier as the key
        _messageMap.put(newTransactionIdentifier, newMessage);

    }

}
