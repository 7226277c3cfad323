package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter;

import net.rim.utility.buffer2.DataTransfer;

/**
 * Default {@link Filter2} that passes every event on to the next filter in the
 * chain. Subclasses override the methods they need:
 * <ul>
 * <li>{@link #onReceive(FilterContext, Object, DataTransfer)} </li>
 * <li>{@link #onReceiveException(FilterContext, Object, DataTransfer, Throwable)}</li>
 * <li>{@link #onWrite(FilterContext, Object, DataTransfer)}</li>
 * <li>{@link #onWriteException(FilterContext, Object, DataTransfer, Throwable)}</li>
 * </ul>
 */
public class FilterAdapter implements
                          Filter2
{

    /**
     * the filter chain this filter belongs to.
     */
    protected FilterChain2 chain;

    public FilterChain2 getChain()
    {
        return chain;
    }

    /**
     * @see Filter2#setChain(FilterChain2)
     */
    public void setChain( FilterChain2 chain )
    {
        // DefaultFilterEntry calls this on every wrap, so the value is the chain from the latest
        // wrap.
        this.chain = chain;
    }

    /**
     * @see Filter2#onReceive(FilterContext, java.lang.Object,
     *      net.rim.utility.buffer2.DataTransfer)
     */
    public void onReceive( FilterContext filterContext,
                           Object content,
                           DataTransfer dataTransfer )
    {
        // Pass-through towards tail. An override that does not call forwardReceive stops the data
        // at this filter. A throwable from an override is caught by the chain and fired as a write
        // exception from head.
        filterContext.forwardReceive( content, dataTransfer );
    }

    /**
     * @see Filter2#onWrite(FilterContext, java.lang.Object,
     *      net.rim.utility.buffer2.DataTransfer)
     */
    public void onWrite( FilterContext filterContext,
                         Object content,
                         DataTransfer dataTransfer )
    {
        // Pass-through towards head. A throwable from an override fails the transfer and is fired
        // as a receive exception from the tail.
        filterContext.forwardWrite( content, dataTransfer );
    }

    /**
     * @see Filter2#onWriteException(FilterContext, java.lang.Object,
     *      net.rim.utility.buffer2.DataTransfer, java.lang.Throwable)
     */
    public void onWriteException( FilterContext filterContext,
                                  Object content,
                                  DataTransfer dataTransfer,
                                  Throwable cause )
    {
        // Pass-through towards tail.
        filterContext.forwardWriteException( content, dataTransfer, cause );
    }

    /**
     * @see Filter2#onReceiveException(FilterContext, java.lang.Object,
     *      net.rim.utility.buffer2.DataTransfer, java.lang.Throwable)
     */
    public void onReceiveException( FilterContext filterContext,
                                    Object content,
                                    DataTransfer dataTransfer,
                                    Throwable cause )
    {
        // Pass-through towards head.
        filterContext.forwardReceiveException( content, dataTransfer, cause );
    }

}
