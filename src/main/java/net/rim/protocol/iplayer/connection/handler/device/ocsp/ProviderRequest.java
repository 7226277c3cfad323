package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Container for the collection of status items as well as shared data.
 *<br><br>
 * Used by a provider to read the request and write the status
 * by implementing the StatusSource and StatusListener2 interfaces.
 * Also used by the client to make multiple queries with common data.
 */
public class ProviderRequest implements StatusSource, StatusListener2
{
    /**
     * @param id of data source
     * @param pool the shared pool
     */
    public ProviderRequest(long id, ByteArrayPool pool)
    {
        // The pool-only constructor passes -1, and readFrom later replaces it with the ID from the
        // stream.
        providerId = id;
        codec = pool;
        dataTable = new ValueTable(codec);
        // Responses are keyed by entry key, with at most one entry per key.
        responses = new Hashtable();
    }

    /**
     * @param pool the shared pool
     */
    public ProviderRequest(ByteArrayPool pool)
    {
        this(-1, pool);
    }

    public void addResponse(StatusEntry entry)
    {
        // Stores a copy bound to this request's pool. An entry with the same rank replaces the
        // earlier one.
        StatusEntry copy = new StatusEntry(codec);
        copy.copyFrom(entry);
        responses.put(new Integer(copy.getRank()), copy);
    }

    @Override
    public void onDataItem(int key, int tag, byte[] value)
    {
        Integer idInteger = new Integer(key);
        // Entries are created on first use, so a provider may report data and status for a key in
        // either order.
        StatusEntry entry = (StatusEntry) responses.get(idInteger);
        if (entry == null)
        {
            entry = new StatusEntry(key, codec);
            responses.put(idInteger, entry);
        }
        entry.put(tag, value);
    }

    public void mergeData(ValueTable table)
    {
        dataTable.putAll(table);
    }

    @Override
    public void onData(int key, byte[] value)
    {
        dataTable.put(key, value);
    }

    public StatusEntry getResponse(int id)
    {
        return (StatusEntry) responses.get(new Integer(id));
    }

    @Override
    public byte[] getDataItem(int key, int tag)
    {
        Integer idInteger = new Integer(key);
        StatusEntry entry = (StatusEntry) responses.get(idInteger);
        if (entry != null)
        {
            return entry.get(tag);
        }
        return null;
    }

    @Override
    public int[] getStatusKeys()
    {
        // Key order follows Hashtable enumeration, not the order in which entries were added.
        int[] keys = new int[responses.size()];
        Enumeration iter = responses.keys();
        int i = 0;
        while (iter.hasMoreElements())
        {
            keys[i++] = ((Integer) iter.nextElement()).intValue();
        }
        return keys;
    }

    public int getItemStatus(int key)
    {
        Integer idInteger = new Integer(key);
        StatusEntry entry = (StatusEntry) responses.get(idInteger);
        if (entry != null)
        {
            return entry.getStatus();
        }
        // An unknown key yields STATUS_NONE (-1).
        return StatusListener2.STATUS_NONE;
    }

    public ValueTable getDataTable()
    {
        return dataTable;
    }

    @Override
    public byte[] getGlobalData(int tag)
    {
        return dataTable.get(tag);
    }

    /**
     * @return the provider's ID
     */
    public long getProviderId()
    {
        return providerId;
    }

    /**
     * @param stream the destination
     * @throws IOException if there is an error writing to the stream
     */
    public void writeTo(DataOutputStream stream) throws IOException
    {
        if (stream == null)
        {
            throw new IllegalArgumentException();
        }
        // Layout is an 8-byte provider ID, the value table, one count byte, then the entries.
        // readFrom must read in the same order.
        stream.writeLong(providerId);
        // Throws when this request has no pool, as with worker responses created in
        // StatusQuery.startProvider.
        dataTable.writeTo(stream);
        // Only the low 8 bits are written, so more than 255 entries will not read back.
        stream.writeByte((byte) responses.size());
        Enumeration responseEnum = responses.elements();
        while (responseEnum.hasMoreElements())
        {
            StatusEntry entry = (StatusEntry) responseEnum.nextElement();
            entry.writeTo(stream);
        }
    }

    @Override
    public void onStatus(int id, int status)
    {
        Integer idInteger = new Integer(id);
        StatusEntry entry = (StatusEntry) responses.get(idInteger);
        if (entry == null)
        {
            entry = new StatusEntry(id, codec);
            responses.put(idInteger, entry);
        }
        entry.setStatus(status);
    }

    /**
     * @param stream the source
     * @throws IOException if there is an error reading from the stream
     */
    public void readFrom(DataInputStream stream) throws IOException
    {
        if (stream == null)
        {
            throw new IllegalArgumentException();
        }
        providerId = stream.readLong();
        dataTable.readFrom(stream);
        // The count is unsigned, 0..255.
        int count = stream.readByte() & 0xff;
        while (count-- > 0)
        {
            StatusEntry entry = new StatusEntry(codec);
            entry.readFrom(stream);
            // Entries in the stream with a repeated rank replace earlier ones.
            addResponse(entry);
        }
    }

    @Override
    public int getPriority()
    {
        return priority;
    }

    @Override
    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    private int priority;
    private ByteArrayPool codec;
    private long providerId;
    private ValueTable dataTable;
    private Hashtable responses;
}
