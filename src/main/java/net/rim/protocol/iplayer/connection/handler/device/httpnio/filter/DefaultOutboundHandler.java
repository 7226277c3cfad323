/*
 * Used at the tail when FilterChain2 gets no outbound handler. Received data reaching the tail is
 * dropped. A write exception is re-fired from the tail as a receive exception, keeping its
 * DataTransfer.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter;

import net.rim.utility.buffer2.DataTransfer;

class DefaultOutboundHandler implements OutboundHandler
{
    final FilterChain2 chain;

    DefaultOutboundHandler( FilterChain2 chain )
    {
        this.chain = chain;
    }

    public void handleReceive( Object message, DataTransfer dataTransfer )
    {

    }

    public void handleWriteException( Object message,
                                      DataTransfer dataTransfer,
                                      Throwable cause )
    {
        chain.fireReceiveException( message, dataTransfer, cause );

    }

}
