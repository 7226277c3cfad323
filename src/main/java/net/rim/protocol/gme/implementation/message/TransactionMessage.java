/*
 * A message with an empty body and a no-op execute whose equality depends only on its transaction
 * id.
 */
package net.rim.protocol.gme.implementation.message;

import java.io.DataInputStream;

public class TransactionMessage extends GmeMessage
{

    @Override
    protected void parseBody(DataInputStream in)
    {
    }

    @Override
    public void execute()
    {
    }
    
    /**
     * Equality is based on transaction id.
     */
    @Override
    public boolean equals( Object obj )
    {
        // Any GmeMessage with the same transaction id counts as equal, whatever its subclass or
        // other fields. A null argument fails instanceof, so the result is false.
        if( obj instanceof GmeMessage )
        {
            GmeMessage tobj = (GmeMessage) obj;
            if( getTransactionId( ) == tobj.getTransactionId( ) )
            {
                return true;
            }
        }
        return false;
    }
}
