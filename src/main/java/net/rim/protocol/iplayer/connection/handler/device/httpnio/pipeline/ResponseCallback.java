/*
 * Receives HttpTranscoder results for ProxyHeaderHandler and forwards the held response object
 * down the write chain.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import java.net.HttpURLConnection;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterContext;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.failure.ErrorHandler2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.transcode.response.CompletionListener;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.web.retrieval.protocol.HttpResponse;

class ResponseCallback implements CompletionListener
{
    final FilterContext connection;
    final Object response;
    final DataTransfer pipe;
    final ProxyHeaderHandler owner;

    ResponseCallback(ProxyHeaderHandler owner, FilterContext connection, Object response, DataTransfer pipe)
    {
        this.owner = owner;
        this.connection = connection;
        this.response = response;
        this.pipe = pipe;
    }

    @Override
    public void complete(boolean readInputStream)
    {
        if (readInputStream)
        {
            // When the input stream was read, the transcoded body travels in pipe.
            connection.forwardWrite(response, pipe);
        }
        else
        {
            // Otherwise pipe is cancelled and the response is forwarded with no transfer, so only
            // the response object goes on.
            pipe.cancel();
            connection.forwardWrite(response, null);
        }
    }

    @Override
    public void onError(Throwable t)
    {
        // On error, a 500 response with the throwable's message is sent on the held response
        // object, and nothing is forwarded.
        ErrorHandler2.sendError((HttpResponse)response, t.getMessage(), HttpURLConnection.HTTP_INTERNAL_ERROR);
    }

}
