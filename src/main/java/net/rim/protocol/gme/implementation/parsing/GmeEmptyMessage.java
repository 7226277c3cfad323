package net.rim.protocol.gme.implementation.parsing;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Mock message class used to get an object of the same class, but with the transaction ID set.
 */
public class GmeEmptyMessage extends GmeMessage {

    /*
     * (non-Javadoc)
     *
     * @param stream Used to implement the parsing of the GME data segment.
     *
     * @see net.rim.protocol.gme.implementation.parsing.GmeMessage#parseSpecificMessage(java.io.DataInputStream)
     */
    protected void parseSpecificMessage(DataInputStream stream) throws IOException, InvalidGmeFormatException {
    }

    /**
     * Does nothing for an empty message.
     */
    public void execute() throws Throwable {
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // Equality uses only the transaction identifier and accepts any GmeMessage. An empty
        // message with identifier N therefore equals any message with identifier N, whatever its
        // type or content.
        if (obj instanceof GmeMessage) {
            GmeMessage otherMsg = (GmeMessage) obj;
            if (this.get_transactionIdentifier() == otherMsg.get_transactionIdentifier()) {
                return true;
            }
        }
        return false;
    }
}
