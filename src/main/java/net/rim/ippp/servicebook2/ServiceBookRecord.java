/*
 * Represents one service-book record, written either as stored raw bytes or as a type byte, its
 * entries and a closing zero. A record built from bytes writes those bytes unchanged and has no
 * entry list. A record built from a type collects ServiceBookEntry objects through addEntry.
 * addEntry, setType, writeTo and toByteArray all synchronize on the record, so entries cannot be
 * added while it is being written.
 */
package net.rim.ippp.servicebook2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.ippp.core.service.gateway.push.servicebook.entry.ServiceBookEntry;

public class ServiceBookRecord
{

    public static final int ENCODING_16 = 16;
    public static final int ENCODING_1 = 1;
    public static final int ENCODING_17 = 17;
    public static final int ENCODING_NONE = -1;
    public static final int ENCODING_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final int STATE_FIVE = 5;
    public static final int STATE_SIX = 6;
    public static final int STATE_SEVEN = 7;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_NEG_FOUR = -4;
    public static final int PRIORITY_ONE = 1;
    public static final int PRIORITY_TWO = 2;
    public static final int PRIORITY_NEG_FOUR = -4;
    private static final int DEFAULT_ONE = 1;
    private static final int DEFAULT_TWO = 2;
    public byte rawData[];
    public Vector entries;
    private String name;
    private Integer recordId;

    /**
     * entries stays null here, so addEntry on such a record throws NullPointerException. While
     * rawData is set, writeTo ignores type and entries.
     */
    public ServiceBookRecord(byte abyte0[])
    {
        name = null;
        recordId = null;
        rawData = abyte0;
    }

    public ServiceBookRecord(int i)
    {
        name = null;
        recordId = null;
        setType(i);
        entries = new Vector();
    }

    public synchronized void addEntry(ServiceBookEntry sbentry)
        throws Throwable
    {
        // A null entry is rejected, and entries are written in the order they were added.
        if(sbentry == null)
        {
            throw new NullPointerException(" sbEntry is  null ");
        } else
        {
            entries.addElement(sbentry);
            return;
        }
    }

    public synchronized byte[] toByteArray()
        throws IOException
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        // Calling the synchronized writeTo from this synchronized method works because Java
        // monitors are reentrant.
        writeTo(bytearrayoutputstream);
        byte abyte0[];
        try
        {
            abyte0 = bytearrayoutputstream.toByteArray();
        }
        finally
        {
            bytearrayoutputstream.close();
        }
        return abyte0;
    }

    public String getName()
    {
        return name;
    }

    public Integer getRecordId()
    {
        return recordId;
    }

    public void setName(String s)
    {
        // Names are stored lower-cased, and a null name throws NullPointerException.
        name = s.toLowerCase();
    }

    public void setRecordId(Integer integer)
    {
        recordId = integer;
    }

    public synchronized void setType(int i)
    {
        type = i;
    }

    public synchronized void writeTo(OutputStream outputstream)
        throws IOException
    {
        try
        {
            if(rawData == null)
            {
                // type byte, then each entry, then a terminating zero
                Enumeration enumeration = entries.elements();
                // write(int) keeps only the low eight bits of type.
                outputstream.write(type);
                while(enumeration.hasMoreElements()) 
                {
                    ServiceBookEntry sbattribute = (ServiceBookEntry)enumeration.nextElement();
                    sbattribute.writeTo(outputstream);
                }
                outputstream.write(0);
            } else
            {
                outputstream.write(rawData);
            }
        }
        catch(Throwable throwable)
        {
            // Any failure, including one raised inside an entry's writeTo, is rethrown as an
            // IOException that carries only the message.
            throw new IOException(throwable.getMessage());
        }
    }

    private int type;

}
