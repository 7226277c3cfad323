package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter;

import net.rim.utility.buffer2.DataTransfer;

/**
 * Default filter at the head of the filter chain of a channel to pre-process
 * received data (content) from a correspondent channel on other end of the
 * link.
 * 
 */
class HeadFilter extends FilterAdapter
{

    /**
     * Held separately from the inherited chain field, which setChain can reassign.
     */
    final FilterChain2 chain3;

    /**
     * @param chain the chain this Filter belongs to
     */
    HeadFilter( FilterChain2 chain )
    {

        chain3 = chain;
    }

    public void onReceive( FilterContext filterContext,
                           Object content,
                           DataTransfer readFuture )
    {
        //receive data is simply forwarded to chained next filter.
        filterContext.forwardReceive( content, readFuture );
    }

    public void onReceiveException( FilterContext filterContext,
                                    Object content,
                                    DataTransfer writeFuture,
                                    Throwable cause )
    {
        if ( chain3.inboundHandler != null )
        {
            // Last stop for receive exceptions, which move from tail towards head.
            chain3.inboundHandler.handleReceiveException( content, writeFuture, cause );
        }
    }

    public void onWrite( FilterContext filterContext,
                         Object content,
                         DataTransfer writeFuture )
    {
        if ( chain3.inboundHandler != null )
        {
            // Last stop on the write path. Data leaves the chain through the inbound handler.
            chain3.inboundHandler.handleWrite( content, writeFuture );
        }
    }
}
