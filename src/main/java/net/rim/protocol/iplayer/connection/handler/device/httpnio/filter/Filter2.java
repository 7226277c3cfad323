package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter;

import net.rim.utility.buffer2.DataTransfer;

/**
 * A filter that checks data received from remote HTTP Server and for data to be
 * written to remote HTTP Server
 * 
 */
public interface Filter2
{
    /**
     * Return the {@link FilterChain2} of this {@link Filter2}.
     * 
     * @return {@link FilterChain2} this {@link Filter2} belongs to.
     */
    public FilterChain2 getChain();

    /**
     * Associate this {@link Filter2} to a {@link FilterChain2}.
     * 
     * @param chain
     *            The {@link FilterChain2} in which this
     *            {@link Filter2} is associated with.
     */
    public void setChain( FilterChain2 chain );

    /**
     * Filters the data from remote HTTP Server for local Channel to read
     * 
     * @param filterContext
     * @param data
     *            the data that is read from remote HTTP Server and to be read
     *            from this channel later in the underlying channel.
     * @param dataTransfer
     *            the DataTransfer hint for data to receive. The DataTransfer
     *            may be <code>null</code>.
     */
    public void onReceive( FilterContext filterContext,
                           Object data,
                           DataTransfer dataTransfer );

    /**
     * Filters the data to be written to remote HTTP Server.
     * 
     * @param filterContext
     * @param data
     *            the data that is to be written to the remote HTTP Server
     * @param dataTransfer
     *            the DataTransfer hint for the data to write. The DataTransfer
     *            may be <code>null</code>.
     */
    public void onWrite( FilterContext filterContext,
                         Object data,
                         DataTransfer dataTransfer );

    /**
     * 
     * @param filterContext
     *            the context of this filter that is received exception from the
     *            remote HTTP Server
     * @param data
     *            the data that is to be written later
     * @param dataTransfer
     *            the data transfer hint for the data to receive. The
     *            DataTransfer may be <code>null</code>.
     * @param cause
     *            the cause of the exception
     */
    public void onWriteException( FilterContext filterContext,
                                  Object data,
                                  DataTransfer dataTransfer,
                                  Throwable cause );

    /**
     * 
     * @param filterContext
     *            the context of this filter to receive exception
     * @param data
     *            the data that is received from HTTP Server
     * @param dataTransfer
     *            Data transfer hint for the data received. The DataTransfer may
     *            be <code>null</code>.
     * @param cause
     */
    public void onReceiveException( FilterContext filterContext,
                                    Object data,
                                    DataTransfer dataTransfer,
                                    Throwable cause );

}
