/*
 * Ends the tail-bound path of a filter chain: received data and failures in writing both arrive
 * here, each with its DataTransfer.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter;

import net.rim.utility.buffer2.DataTransfer;

/**
 * Takes what leaves a FilterChain2 at its tail: received data and write exceptions.
 */
public interface OutboundHandler
{
    public void handleReceive( Object message, DataTransfer dataTransfer );

    public void handleWriteException( Object message,
                                      DataTransfer dataTransfer,
                                      Throwable cause );
}
