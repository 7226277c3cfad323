/*
 * Holds one node of a FilterChain2's doubly linked list: a named filter plus the context it uses
 * to forward events. FilterChain2 rewires prev and next directly when it inserts or unlinks
 * entries.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter;

class DefaultFilterEntry implements
                        FilterEntry
{
    final FilterChain2            chain;
    DefaultFilterEntry                   next;
    DefaultFilterEntry                   prev;
    final String                         name;
    private final Filter2                filter;
    private final FilterContext context;

    DefaultFilterEntry( FilterChain2 chain,
                        DefaultFilterEntry prev,
                        DefaultFilterEntry next,
                        String name,
                        Filter2 filter )
    {
        this.chain = chain;
        // The filter is checked before the name, so when both are null the exception message is
        // "filter".
        if ( filter == null )
        {
            throw new NullPointerException( "filter" );
        }
        if ( name == null )
        {
            throw new NullPointerException( "name" );
        }

        this.prev = prev;
        this.next = next;
        this.name = name;
        this.filter = filter;
        // Binds the filter to this chain. The context built next points back at this entry, so
        // forwarding uses whatever prev and next hold at call time.
        this.filter.setChain( chain );
        context = new DefaultFilterContext( this, chain );
    }

    public String getName()
    {
        return name;
    }

    public Filter2 getFilter()
    {
        return filter;
    }

    public FilterContext getContext()
    {
        return context;
    }

    @Override
    public String toString()
    {

        return "(" + getName() + ':' + filter + ')';
    }
}
