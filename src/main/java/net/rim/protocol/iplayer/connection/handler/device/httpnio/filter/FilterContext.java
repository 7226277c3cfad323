/*
 * Declares the four forwarding calls a filter makes. Each call passes one message object and its
 * DataTransfer one step onward in the stated direction, with the Throwable carried alongside when
 * the message is a failure.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter;

import net.rim.utility.buffer2.DataTransfer;

/**
 * What a filter is given to pass data and errors on to its neighbours in a FilterChain2: received
 * data and write exceptions go on towards the tail, written data and receive exceptions towards
 * the head.
 */
public interface FilterContext
{
    /**
     * Carries the same message and DataTransfer on toward the tail.
     */
    public void forwardReceive( Object data, DataTransfer dataTransfer );

    public void forwardWrite( Object data, DataTransfer dataTransfer );

    /**
     * A write failure travels the opposite way to the write itself, so it ends at the tail's
     * OutboundHandler.
     */
    public void forwardWriteException( Object data,
                                       DataTransfer dataTransfer,
                                       Throwable cause );

    public void forwardReceiveException( Object data,
                                         DataTransfer dataTransfer,
                                         Throwable cause );
}
