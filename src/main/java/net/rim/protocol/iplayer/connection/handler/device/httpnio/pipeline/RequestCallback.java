/*
 * Receives TranscodeTask results for ProxyHeaderHandler. When the content is ready, it forwards
 * the owner's stored request down the chain with the transfer that holds the transcoded content.
 * On error, it sends a 500 response carrying the throwable's message and forwards nothing.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import java.net.HttpURLConnection;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterContext;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.failure.ErrorHandler2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.transcode.response.TranscodeListener;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.web.retrieval.protocol.HttpResponse;

class RequestCallback implements TranscodeListener
{
    final FilterContext connection;
    final DataTransfer pipe;
    final ProxyHeaderHandler owner;

    RequestCallback(ProxyHeaderHandler owner, FilterContext connection, DataTransfer pipe)
    {
        this.owner = owner;
        this.connection = connection;
        this.pipe = pipe;
    }

    @Override
    public void onContentReady()
    {
        // Reads owner.request at call time, so it forwards whatever request the owner stored last.
        connection.forwardReceive(owner.request, pipe);
    }

    @Override
    public void onError(Throwable t)
    {
        HttpResponse response = owner.deviceConnection.getResponse();
        ErrorHandler2.sendError(response, t.getMessage(), HttpURLConnection.HTTP_INTERNAL_ERROR);
    }

}
