package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

/*
 * Stand-in for the Java Communications API (javax.comm), which drives serial ports through a
 * native library that is not available here: this machine reports no serial ports.
 */
public class CommPortIdentifier
{
    public static final int PORT_SERIAL = 1;
    public static final int PORT_PARALLEL = 2;

    private String _name;
    private int _type;

    CommPortIdentifier(String name, int type)
    {
        _name = name;
        _type = type;
    }

    /**
     * The ports of this machine: none.
     */
    public static Enumeration getPortIdentifiers()
    {
        return new Vector().elements();
    }

    public String getName()
    {
        return _name;
    }

    public int getPortType()
    {
        return _type;
    }

    public SerialPort open(String appName, int timeout) throws java.io.IOException
    {
        throw new java.io.IOException("port " + _name + " cannot be opened");
    }
}
