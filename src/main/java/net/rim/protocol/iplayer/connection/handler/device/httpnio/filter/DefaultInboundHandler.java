/*
 * Used at the head when FilterChain2 gets no inbound handler. Writes reaching the head are
 * dropped. A receive exception is re-fired from the head as a write exception, with a null
 * DataTransfer.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter;

import net.rim.utility.buffer2.DataTransfer;

class DefaultInboundHandler implements InboundHandler
{
    final FilterChain2 chain;

    DefaultInboundHandler( FilterChain2 chain )
    {
        this.chain = chain;
    }

    public void handleWrite( Object message, DataTransfer dataTransfer )
    {

    }

    public void handleReceiveException( Object message,
                                        DataTransfer dataTransfer,
                                        Throwable cause )
    {
        chain.fireWriteException( message, null, cause );

    }

}
