/*
 * Lets a filter pass an event to a neighbouring entry by stepping one link from its own entry and
 * calling back into the chain. Receive events and write exceptions move to the next entry, toward
 * the tail. Writes and receive exceptions move to the previous entry, toward the head.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter;

import net.rim.utility.buffer2.DataTransfer;

class DefaultFilterContext implements
                          FilterContext
{
    final DefaultFilterEntry entry;
    final FilterChain2       chain;

    DefaultFilterContext( DefaultFilterEntry e, FilterChain2 c )
    {
        entry = e;
        chain = c;
    }

    public void forwardReceive( Object data, DataTransfer writeFuture )
    {
        // At the tail, next is null. TailFilter's onReceive hands data to the outbound handler
        // rather than forwarding to it.
        DefaultFilterEntry nextEntry = entry.next;
        entry.chain.callReceive( nextEntry, data, writeFuture );
    }

    public void forwardWrite( Object data, DataTransfer dataTransfer )
    {
        // At the head, prev is null. HeadFilter's onWrite stops there by calling the inbound
        // handler instead of forwarding.
        DefaultFilterEntry nextTailEntry = entry.prev;
        entry.chain.callWrite( nextTailEntry, data, dataTransfer );
    }

    public void forwardWriteException( Object data,
                                       DataTransfer dataTransfer,
                                       Throwable cause )
    {
        DefaultFilterEntry nextEntry = entry.next;
        entry.chain.callWriteException( nextEntry, data, dataTransfer, cause );
    }

    public void forwardReceiveException( Object data,
                                         DataTransfer dataTransfer,
                                         Throwable cause )
    {
        DefaultFilterEntry nextHeadEntry = entry.prev;
        entry.chain.callReceiveException( nextHeadEntry, data, dataTransfer,
                                          cause );
    }

}
