/*
 * Ends the head-bound path of a filter chain: data being written and failures in receiving both
 * arrive here, each with its DataTransfer.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter;

import net.rim.utility.buffer2.DataTransfer;

/**
 * Takes what leaves a FilterChain2 at its head: written data and receive exceptions.
 */
public interface InboundHandler
{
    public void handleWrite( Object message, DataTransfer dataTransfer );

    public void handleReceiveException( Object message,
                                        DataTransfer dataTransfer,
                                        Throwable cause );
}
