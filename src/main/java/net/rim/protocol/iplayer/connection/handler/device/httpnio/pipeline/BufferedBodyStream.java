/*
 * Sink that RequestResponseHandler sets as a transfer's writer when a request has a body; it
 * reports a fixed size of 65536 bytes, is never ready, and ignores suspend and resume.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import net.rim.utility.buffer2.AbstractSink;

class BufferedBodyStream extends AbstractSink
{
    final RequestResponseHandler owner;

    BufferedBodyStream(RequestResponseHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public int size()
    {
        return 64 * 1024;
    }

    @Override
    public boolean isReady()
    {
        return false;
    }

    @Override
    protected void onSuspend()
    {
    }

    @Override
    protected void onResume()
    {
    }
}
