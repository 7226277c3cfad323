package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter;

/**
 * A named slot in a FilterChain2 that pairs one Filter2 with the context it is invoked with.
 */
public interface FilterEntry
{

    /**
     * @return the name of the defined {@link FilterEntry}.
     */
    public String  getName();

    /**
     * @return the {@link Filter2} of the {@link FilterEntry}.
     */
    public Filter2 getFilter();

    /**
     * Returns the applied FilterContext
     * 
     * @return the applied FilterContext.
     */
    public FilterContext getContext();

}
