/*
 * Server-side connection; its host type makes getHandler load handlers from the server segment.
 */
package net.rim.ippp.im.connection;

/** 
 * IM connection on the server side.
 */ 
public class ServerConnection extends ImConnectionBase
{
    @Override
    public String getHostType() {
        return "server";
    }
}
////////////////////////////////////////////////////////////////////////////
