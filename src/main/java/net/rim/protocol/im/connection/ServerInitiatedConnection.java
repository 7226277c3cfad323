/*
 * Marks connections started by a server. It differs from the base Connection only in reporting the
 * server handler category.
 */
package net.rim.protocol.im.connection;

/**
This connection is initiated by a server and terminates on a device.
*/
public class ServerInitiatedConnection extends Connection
{

    /**
    Returns the category of the connection handler for this connection
    @return the category of the connection handler that should be employed for this connection
    */
    public String getConnectionHandlerCategory()
    {
        return "server";
    }        
}
