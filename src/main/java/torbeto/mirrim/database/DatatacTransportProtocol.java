/*
 * Holds a raw byte payload and an optional tag, and reports a fixed type ID of 10 and a fixed
 * protocol ID string.
 */
package torbeto.mirrim.database;

public class DatatacTransportProtocol extends ByteKeyDataBase
{
    byte[]   data;
    Byte     tag;

    public DatatacTransportProtocol(byte[] data)
    {
        this.data = data;
    }

    public DatatacTransportProtocol(String dataStr)
    {
        // A null or empty string leaves data null and is not converted.
        if (dataStr != null && !dataStr.equals(""))
        {
            this.data = toBytes(dataStr);
        }
    }

    protected byte[] getData()
    {
        return data;
    }

    protected Byte getTag()
    {
        return this.tag;
    }

    protected Integer getTypeId()
    {
        return new Integer(10);        
    }

    protected void setTag(Byte t)
    {
        this.tag = t;
    }
     
    public String getProtocolId()
    {
        return "DatatacTransportProtocolId";    
    }
}
