/*
 * The http Core handler, with the constructor setting Core's inherited secure flag to true before
 * any other use.
 */
package net.rim.protocol.iplayer.connection.handler.device.https;

import net.rim.protocol.iplayer.connection.handler.device.http.Core;

public class HttpsHandlerBase extends Core
{
    public HttpsHandlerBase()
    {
        super.secure = true;
    }
}
