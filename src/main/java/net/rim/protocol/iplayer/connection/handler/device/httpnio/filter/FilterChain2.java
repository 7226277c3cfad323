package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.rim.utility.buffer2.DataTransfer;

/**
 * <p>
 * A container of {@link Filter2}s that forms a doubly-linked chain between a
 * fixed head filter and a fixed tail filter.
 * </p>
 * 
 * <b>Receive flow</b><br>
 * Received data starts at the head filter and is passed on towards the tail,
 * whose filter hands it to the {@link OutboundHandler}.
 * 
 * <br>
 * <b>Write flow</b><br>
 * Data to be written starts at the tail filter and is passed on towards the
 * head, whose filter hands it to the {@link InboundHandler}. <br>
 * <b>Exception flow</b>
 * A throwable from a receive filter is fired as a write exception from the
 * head; a throwable from a write filter fails the DataTransfer and is fired as
 * a receive exception from the tail.
 */
public class FilterChain2
{

    /**
     * Never null after construction, because a null argument is replaced by a default handler
     * below.
     */
    protected InboundHandler  inboundHandler;
    protected OutboundHandler outboundHandler;

    /**
     * keeps track of the filters added to the FilterChain.
     */
    private final Map entriesByName = new HashMap();

    /**
     * the head of the doubly-linked list (FilterChain).
     */
    private final DefaultFilterEntry head;

    /**
     * the tail of the doubly-linked list (FilterChain).
     */
    private final DefaultFilterEntry tail;// tail write filter

    /**
     * Constructs a chain.
     * 
     * @param inboundHandler
     *            handler for exceptions produced while invoking the write
     *            filter.
     * @param outboundHandler
     *            handler for exceptions produced while invoking receive filters.
     */
    public FilterChain2( InboundHandler inboundHandler,
                         OutboundHandler outboundHandler )
    {
        this.inboundHandler = inboundHandler;
        this.outboundHandler = outboundHandler;

        // use default inbound handler when one is not provided.
        if ( inboundHandler == null )
        {
            // The default handlers keep this chain so they can re-fire exceptions into it.
            this.inboundHandler = new DefaultInboundHandler( this );
        }

        // use default outbound handler when one is not provided.
        if ( outboundHandler == null )
        {
            this.outboundHandler = new DefaultOutboundHandler( this );
        }

        // Head and tail are sentinels. They are never put in entriesByName, so they cannot be
        // looked up, removed or used as a base name. Every added filter sits strictly between
        // them.
        head = new DefaultFilterEntry( this, null, null, "head",
                                       new HeadFilter( this ) );

        // Tail is linked back to head here. head.next is set afterwards because tail did not exist
        // yet when head was built.
        tail = new DefaultFilterEntry( this, head, null, "tail",
                                       new TailFilter( this ) );

        // From here on an empty chain is head <-> tail, and every entry but tail has a non-null
        // next.
        head.next = tail;
    }

    /**
     * Obtain a {@link FilterEntry} by a given filter name, {@code null}
     * if there was no {@link FilterEntry} found.
     */
    public FilterEntry getEntry( String initialName )
    {
        // A null or unknown name yields null. Unlike getNode, this never throws.
        FilterEntry e = (FilterEntry) entriesByName.get( initialName );
        if ( e == null )
        {
            return null;
        }
        else
        {
            return e;
        }
    }

    /**
     * Obtain a {@link Filter2} by a given filter name, {@code null}
     * if there was no {@link Filter2} found.
     */
    public Filter2 getFilter( String filterName )
    {
        FilterEntry e = getEntry( filterName );
        if ( e == null )
        {
            return null;
        }
        else
        {
            return e.getFilter();
        }
    }

    /**
     * Obtain a {@link FilterContext} by a given filter name, {@code null}
     * if there was no {@link FilterContext} found.
     */
    public FilterContext getContext( String initialName )
    {
        FilterEntry e = getEntry( initialName );
        if ( e == null )
        {
            return null;
        }
        else
        {
            return e.getContext();
        }
    }

    /**
     * Attach a {@link Filter2} before the first upstream filter in this
     * FilterChain.
     * 
     * @param name
     *            name of the new {@link Filter2}.
     * @param filter
     *            the new added filter.
     */
    public synchronized void addFirst( String name, Filter2 filter )
    {
        // The mutators are synchronized on the chain; lookups and the fire/call methods are not.
        // The name is checked first, so a duplicate throws and leaves the links unchanged.
        checkNameAvailable( name );
        // Inserting after head puts the filter first on the receive path and last on the write
        // path.
        insertAfter( head, name, filter );
    }

    /**
     * Adds a filter to the end of this filter chain. i.e. the tail end.
     * 
     * @param name
     *            name of the new {@link Filter2} object.
     * @param filter
     *            the new added filter
     */
    public synchronized void addLast( String name, Filter2 filter )
    {
        checkNameAvailable( name );
        // tail.prev is head when the chain is empty, so addLast then behaves like addFirst.
        insertAfter( tail.prev, name, filter );
    }

    /**
     * Attach a new {@link Filter2} before a provided {@link FilterEntry}
     * 
     * @param baseName
     *            The next {@link Filter2} of the new Filter
     * @param name
     *            the name of the new {@link Filter2} object
     * @param filter
     *            the new Filter.
     */
    public synchronized void addBefore( String baseName,
                                        String name,
                                        Filter2 filter )
    {
        // getNode throws IllegalArgumentException for an unknown base name, including "head" and
        // "tail", before anything is linked.
        DefaultFilterEntry baseEntry = getNode( baseName );
        checkNameAvailable( name );
        // Inserting after the base's predecessor places the new entry directly before the base.
        insertAfter( baseEntry.prev, name, filter );
    }

    /**
     * Attach a new {@link Filter2} after a provided {@link Filter2}
     * 
     * @param baseName
     *            The {@link FilterEntry} before the new {@link Filter2} object.
     * @param name
     *            The name of the new {@link Filter2} object.
     * @param filter
     *            The new {@link Filter2} object.
     */
    public synchronized void addAfter( String baseName,
                                       String name,
                                       Filter2 filter )
    {
        DefaultFilterEntry baseEntry = getNode( baseName );
        checkNameAvailable( name );
        insertAfter( baseEntry, name, filter );
    }

    /**
     * Remove the {@link Filter2} with the given name
     * 
     * @param name
     *            the name of the {@link Filter2} to be removed
     * @return the removed {@link Filter2}
     */
    public synchronized Filter2 remove( String name )
    {
        // An unknown name throws IllegalArgumentException and nothing is unlinked.
        DefaultFilterEntry entry = getNode( name );
        removeNode( entry );
        return entry.getFilter();
    }

    /**
     * Removes all the entries that are contained by filter chain
     */
    public synchronized void clear()
    {
        // The keys are copied first because remove mutates entriesByName; iterating the live key
        // set would throw ConcurrentModificationException. Head and tail are not keys, so they
        // stay.
        Iterator itr = new ArrayList( entriesByName.keySet() ).iterator();
        while ( itr.hasNext() )
        {
            remove( (String) itr.next() );
        }
    }

    /**
     * Inserts an entry (wrap a {@link Filter2})
     * 
     * @param prevEntry
     *            The last {@link Filter2} of the new Entry.
     * @param name
     *            the name of the {@link FilterEntry} to insert.
     * @param filter
     *            the filter in the wrapped entry to insert.
     */
    private void insertAfter( DefaultFilterEntry prevEntry,
                              String name,
                              Filter2 filter )
    {
        // The new entry gets both links before any neighbour points at it. prevEntry.next is never
        // null because tail follows every other entry.
        DefaultFilterEntry newEntry = new DefaultFilterEntry( this, prevEntry,
                                                              prevEntry.next,
                                                              name, filter );

        // update next entry's prev link
        ( prevEntry.next ).prev = newEntry;

        // update current entry's next link
        prevEntry.next = newEntry;

        //update table for easy lookup
        entriesByName.put( name, newEntry );
    }

    /**
     * Removes a provided {@link FilterEntry}.
     */
    private void removeNode( DefaultFilterEntry fe )
    {
        unlink( fe );
    }

    /**
     * Remove the {@link FilterEntry} form the filter chain, and reset the links
     * of the previous and the next {@link FilterEntry}
     */
    private void unlink( DefaultFilterEntry entry )
    {
        DefaultFilterEntry oldPrev = entry.prev;
        DefaultFilterEntry oldNext = entry.next;
        // Only the neighbours are relinked; the removed entry keeps its own prev and next.
        oldPrev.next = oldNext;
        oldNext.prev = oldPrev;
        entriesByName.remove( entry.name );
    }

    /**
     * Obtain an entry object specified by a given name.
     * 
     * @param name
     *            Name of the {@link Filter2}
     * @return entry of corresponding {@link Filter2} with the given name.
     */
    private DefaultFilterEntry getNode( String name )
    {
        DefaultFilterEntry e = (DefaultFilterEntry) entriesByName.get( name );
        if ( e == null )
        {
            throw new IllegalArgumentException( "Unknown filter name:" + name );
        }
        return e;
    }

    /**
     * Check a provided name is available or not (i.e. made sure that all the
     * {@link FilterEntry}s are unique)
     * 
     * @param name
     *            the filter name to check.
     */
    private void checkNameAvailable( String name )
    {
        // Names are unique across the chain. A repeated name throws instead of replacing the old
        // entry.
        if ( entriesByName.containsKey( name ) )
        {
            throw new IllegalArgumentException(
                                                "Other filter is using the same name '"
                                                        + name + "'" );
        }
    }

    public void fireWriteException( Object data,
                                    DataTransfer dataTransfer,
                                    Throwable cause )
    {
        // Write exceptions travel from head towards tail, the same direction as received data.
        callWriteException( head, data, dataTransfer, cause );
    }

    final void callWriteException( FilterEntry entry,
                                   Object data,
                                   DataTransfer dataTransfer,
                                   Throwable cause )
    {
        try
        {
            entry.getFilter().onWriteException( entry.getContext(), data,
                                                dataTransfer, cause );
        }
        catch ( Throwable e )
        {
            // Any throwable from an exception callback is wrapped and thrown to the caller rather
            // than re-fired, so a failing callback does not start another exception pass.
            throw new RuntimeException( e );
        }
    }

    public void fireReceiveException( Object data,
                                      DataTransfer dataTransfer,
                                      Throwable cause )
    {
        // Receive exceptions travel from tail towards head, the same direction as data being
        // written.
        callReceiveException( tail, data, dataTransfer, cause );
    }

    final void callReceiveException( FilterEntry entry,
                                     Object data,
                                     DataTransfer dataTransfer,
                                     Throwable cause )
    {
        try
        {
            entry.getFilter().onReceiveException( entry.getContext(), data,
                                                  dataTransfer, cause );
        }
        catch ( Throwable e )
        {
            throw new RuntimeException( e );
        }
    }

    public void fireWrite( Object data, DataTransfer dataTransfer )
    {
        // Writes enter at the tail and are forwarded towards head.
        callWrite( tail, data, dataTransfer );
    }

    void callWrite( FilterEntry entry, Object data, DataTransfer dataTransfer )
    {
        try
        {
            entry.getFilter()
                    .onWrite( entry.getContext(), data, dataTransfer );
        }
        catch ( Throwable e )
        {
            // dataTransfer may be null. The failure is still reported through the
            // receive-exception path in that case.
            if ( dataTransfer != null )
            {
                // The transfer is failed before the receive exception is fired.
                dataTransfer.fail( e );
            }
            fireReceiveException( data, dataTransfer, e );
        }
    }

    /**
     * @param data
     *            the data received
     * @param dataTransfer
     *            the data transfer hint for the data to receive. The
     *            DataTransfer may be <code>null</code>.
     */
    public void fireReceive( Object data,
                             DataTransfer dataTransfer )
    {
        // Received data enters at head and moves towards tail.
        callReceive( head, data, dataTransfer );
    }

    void callReceive( FilterEntry entry,
                      Object data,
                      DataTransfer dataTransfer )
    {
        try
        {
            entry.getFilter().onReceive( entry.getContext(), data,
                                         dataTransfer );
        }
        catch ( Throwable e )
        {
            // Unlike callWrite, the DataTransfer is not failed here. The error is only fired as a
            // write exception from head.
            fireWriteException( data, dataTransfer, e );
        }
    }

    /**
     * @return a list of the {@link FilterEntry}s in this chain, from head to tail.
     */
    public List getAll()
    {
        List list = new ArrayList();
        // The sentinels are skipped, so an empty chain gives an empty list.
        DefaultFilterEntry e = head.next;
        while ( e != tail )
        {
            list.add( e );
            e = e.next;
        }
        return list;
    }

    /**
     * @return a list of the {@link FilterEntry}s in this chain, from tail to head.
     */
    public List getAllReversed()
    {
        List list = new ArrayList();
        DefaultFilterEntry e = tail.prev;
        while ( e != head )
        {
            list.add( e );
            e = e.prev;
        }
        return list;
    }

    /**
     * @return true if this chain contains a {@link FilterEntry} with the given name.
     */
    public boolean contains( String name )
    {
        return getEntry( name ) != null;
    }

    /**
     * @return true if this chain contains the given the filter.
     */
    public boolean containsFilter( FilterContext filter )
    {
        DefaultFilterEntry e = head.next;
        while ( e != tail )
        {
            if ( e.getContext() == filter )
            {
                return true;
            }
            e = e.next;
        }
        return false;
    }

    /**
     * @return true if this chian contains a filter of the object of the given class.
     */
    public boolean contains( Class filterType )
    {
        DefaultFilterEntry e = head.next;
        while ( e != tail )
        {
            // isAssignableFrom also matches subclasses of filterType, not just the exact class.
            if ( filterType.isAssignableFrom( e.getFilter().getClass() ) )
            {
                return true;
            }
            e = e.next;
        }
        return false;
    }

    public String toString()
    {
        // Prints, e.g., "{ (a:f1), (b:f2) }", or "{ empty }" when only head and tail exist.
        StringBuilder buf = new StringBuilder();
        buf.append( "{ " );

        boolean empty = true;
        DefaultFilterEntry e = head.next;

        while ( e != tail )
        {
            if ( !empty )
            {
                buf.append( ", " );
            }
            else
            {
                empty = false;
            }
            buf.append( '(' );
            buf.append( e.getName() );
            buf.append( ':' );
            buf.append( e.getFilter() );
            buf.append( ')' );
            e = e.next;
        }

        if ( empty )
        {
            buf.append( "empty" );
        }
        buf.append( " }" );
        return buf.toString();
    }

    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            // Only added entries are unlinked; head and tail stay linked to each other.
            clear();
        }
        finally
        {
            super.finalize();
        }
    }
}
