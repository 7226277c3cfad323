/*
 * Maps small integer keys to byte arrays in one of two modes, chosen by the pool given at
 * construction. With a ByteArrayPool, each value is interned and only its pool index is stored,
 * and this is the only mode writeTo and readFrom accept. With a null pool, the arrays are kept
 * directly and the table stays in memory only. get returns the array in either mode, so callers do
 * not need to know which one is in use.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Implementation of a set of global values which can be shared
 * among items.
 * 
 * 
 */
class ValueTable
{
    public ValueTable(ByteArrayPool pool)
    {
        codec = pool;
        values = new Hashtable();
    }

    public void put(int key, byte[] value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException();
        }
        if (codec != null)
        {
            int index = codec.intern(value);
            values.put(new Integer(key), new Integer(index));
        } else
        {
            values.put(new Integer(key), value);
        }
    }

    public void putAll(ValueTable table)
    {
        Enumeration e = table.values.keys();
        while (e.hasMoreElements())
        {
            int key = ((Integer) e.nextElement()).intValue();
            // Each value is read back through get and stored again through put. Copying from a
            // table with another pool, or from one with no pool, therefore re-interns every array
            // into this table's pool.
            put(key, table.get(key));
        }
    }

    public byte[] get(int key)
    {
        if (codec != null)
        {
            Integer index = (Integer) values.get(new Integer(key));
            if (index == null)
            {
                return null;
            }
            return codec.getValue(index);
        } else
        {
            return (byte[]) values.get(new Integer(key));
        }
    }

    public void writeTo(DataOutputStream stream) throws IOException
    {
        if (stream == null)
        {
            throw new IllegalArgumentException();
        }
        if (codec == null)
        {
            throw new RuntimeException();
        }
        // Wire format: the entry count as a short, then for each entry the key as one byte and the
        // pool index as a short.
        stream.writeShort((short) values.size());
        Enumeration keys = values.keys();
        while (keys.hasMoreElements())
        {
            Integer key = (Integer) keys.nextElement();
            stream.writeByte(key.byteValue());
            stream.writeShort(((Integer) values.get(key)).shortValue());
        }
    }

    public void readFrom(DataInputStream stream) throws IOException
    {
        if (stream == null)
        {
            throw new IllegalArgumentException();
        }
        if (codec == null)
        {
            throw new IllegalStateException();
        }

        int count = stream.readShort() & 0xffff;
        // Replaces any existing entries instead of merging with them.
        values = new Hashtable(count);
        for (int i = 0; i < count; ++i)
        {
            byte key = stream.readByte();
            int index = stream.readShort() & 0xffff;
            values.put(new Integer(key), new Integer(index));
        }
    }

    private Hashtable values;
    private ByteArrayPool codec;
}
