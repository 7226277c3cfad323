/*
 * Base for messages with no parameters after the header: parsing reads nothing, execution does
 * nothing, and equality looks only at the transaction identifier.
 */
package net.rim.protocol.gme.implementation.parsing;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A message without message dependant data
 */

public class GmeEmptyMessage extends GmeMessage
{

    protected void parseMessageDependantData(DataInputStream in) throws IOException, GmeMessageException
    {

    }

    public void execute() throws Throwable
    {
    }

    /**
     * Any GmeMessage of any subclass with the same transaction identifier counts as equal,
     * whatever its type or content; null and non-GmeMessage objects give false.
     */
    public boolean equals(Object message)
    {
        if ( message instanceof GmeMessage ) {
            GmeMessage newMessage = (GmeMessage)message;
            if ( get_transactionIdentifier() == newMessage.get_transactionIdentifier() ) {
                return true;
            }
        }

        return false;
    }

}
