package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter;

import net.rim.utility.buffer2.DataTransfer;

/**
 * Default filter at the end of the filter chain of a channel to pre-process
 * data (content) to be written to a correspondent channel on other end of the
 * link.
 * 
 */
class TailFilter extends FilterAdapter
{

    /**
     * Held separately from the inherited chain field, which setChain can reassign.
     */
    final FilterChain2 chain2;

    /**
     * @param chain the chain this Filter belongs to
     */
    TailFilter( FilterChain2 chain )
    {
        chain2 = chain;
    }

    public void onReceive( FilterContext filterContext,
                           Object content,
                           DataTransfer dataTransfer )
    {

        // data received from remote HTTP Server (or other nodes), notify
        // the channel to receive them.
        if ( chain2.outboundHandler != null )
        {
            // Last stop on the receive path. Data goes to the outbound handler and is forwarded no
            // further.
            chain2.outboundHandler.handleReceive( content, dataTransfer );
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterAdapter
     * #onWrite(net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterContext
     * , java.lang.Object, net.rim.utility.buffer2.DataTransfer)
     */
    public void onWrite( FilterContext filterContext,
                         Object content,
                         DataTransfer writeFuture )
    {
        // Writes enter the chain here and go on to the entry before the tail.
        filterContext.forwardWrite( content, writeFuture );
    }

    public void onWriteException( FilterContext filterContext,
                                  Object content,
                                  DataTransfer dataTransfer,
                                  Throwable cause )
    {
        if ( chain2.outboundHandler != null )
        {
            // Last stop for write exceptions, which move from head to tail.
            chain2.outboundHandler.handleWriteException( content, dataTransfer, cause );
        }
    }

}
