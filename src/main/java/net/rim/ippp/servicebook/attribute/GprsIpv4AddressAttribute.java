package net.rim.ippp.servicebook.attribute;

import java.util.StringTokenizer;

public class GprsIpv4AddressAttribute extends Attribute2
{

    public GprsIpv4AddressAttribute(byte value[])
    {
        this.value = value;
    }

    public GprsIpv4AddressAttribute(String ipv4AddressString)
        throws NumberFormatException
    {
        if(ipv4AddressString != null && !ipv4AddressString.equals(""))
        {
            // comma-separated dotted addresses: a count byte followed by four octets each
            StringTokenizer st = new StringTokenizer(ipv4AddressString, ",");
            int s = st.countTokens();
            // Leaves room for four octets per comma field, and the write index i runs across all
            // fields in order.
            byte result[] = new byte[s * 4];
            int i = 0;
            while(st.hasMoreTokens())
            {
                String token = st.nextToken();
                StringTokenizer st2 = new StringTokenizer(token, ".");
                while(st2.hasMoreTokens()) 
                    try
                    {
                        // Each dotted part is parsed as decimal and cast to a byte, so 192 is
                        // stored as 0xC0 (-64). A non-number prints its message and rethrows
                        // NumberFormatException.
                        result[i] = (byte)Integer.parseInt(st2.nextToken());
                        i++;
                    }
                    catch(NumberFormatException nfe)
                    {
                        System.out.println(nfe.getMessage());
                        throw nfe;
                    }
            }

            value = new byte[result.length + 1];
            // The address count comes first, so the example above gives 02 0A 00 00 01 C0 A8 01
            // 01, nine bytes.
            value[0] = (byte)s;
            System.arraycopy(result, 0, value, 1, result.length);
        }
    }

    public byte[] getValue()
    {
        return value;
    }

    public Integer getLength()
    {
        return new Integer(value.length);
    }

    public Byte getTag()
    {
        return tag;
    }

    public Integer getTypeCode()
    {
        return new Integer(16);
    }

    public void setTag(Byte tag)
    {
        this.tag = tag;
    }

    public String getName()
    {
        return "GPRSIPv4Address";
    }

    public byte value[];
    public Byte tag;
}
