/*
 * Holds one message. The first constructor sets only request, typed HttpResponse2; the second sets
 * only response; the other field stays null.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import net.rim.http.HttpResponse2;
import net.rim.web.retrieval.protocol.HttpResponse;

public class MessageHolder
{
    HttpResponse2 request;
    HttpResponse response;

    public MessageHolder(HttpResponse2 request)
    {
        this.request = request;
        response = null;
    }

    public MessageHolder(HttpResponse response)
    {
        request = null;
        this.response = response;
    }
}
