/*
 * Maps one-byte tags to protocol element classes and builds elements from them. A static
 * initializer registers TcpProxyChannel, UdpProxyChannel and TcpChannelRelay by instantiating each
 * one and reading its tag. readElement then reads a tag byte, looks up the class, instantiates it
 * and lets the element read its own fields. cloneElement and convertTo make a fresh element of a
 * chosen type that keeps only the source's host and port.
 */
package net.rim.ippp.transport2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.service.log.LogService;

/**
 * A registry for protocol elements.
 */
public class ProtocolRegistry
{

    /**
     * Maps each tag Integer to its element class; descriptions maps the same keys to the element
     * names.
     */
    private static HashMap classesByTag;
    private static HashMap descriptions;
    /**
     * Indexed by tag value. Each slot holds that tag as an Integer, or null where no class is
     * registered.
     */
    private static ArrayList tagList;

    static
    {
        registerAll();
    }

    /**
     * Create a protocol element given a byte array
     */
    public static ProtocolElement fromBytes( byte[] bytes ) throws IOException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream( bytes );
        DataInputStream dis = new DataInputStream( bais );

        return readElement( dis );
    }

    /**
     * Create a protocol element given a tag value.
     */
    public static ProtocolElement fromTag( int tag ) throws IOException
    {
        byte[] bytes = new byte[1];

        // Only the low 8 bits of tag survive the cast, so 262 would look up tag 6.
        bytes[0] = (byte) tag;
        return fromBytes( bytes );
    }

    /**
     * Returns a <code>ProtocolElement</code> for the given host and port.
     */
    public static ProtocolElement createChannel( String host, int port )
    {
        ProtocolElement channel = new TcpChannelRelay();
        channel.setHost( host );
        channel.setPort( port );
        return channel;
    }

    /**
     * Read the next protocol element from the given input stream.
     */
    public static ProtocolElement readElement( DataInputStream input ) throws IOException
    {
        try
        {
            byte tag = input.readByte();

            // A tag whose slot is null finds no class, because HashMap returns null for a null key
            // that was never stored. A tag outside 0 to the highest registered tag, including
            // negative byte values, makes tagList.get throw, and the Throwable handler turns that
            // into an IOException.
            Class cls = (Class) classesByTag.get( tagList.get( tag ) );
            if( cls == null )
            {
                throw new IOException( LogHelper.getResource( "PROTOCOLTAG" ) + " <" + tag + "> "
                        + LogHelper.getResource( "NOT_ELEMENT_CLASS" ) + " " );
            }

            ProtocolElement proto = (ProtocolElement) cls.newInstance();
            proto.readFrom( input );
            return proto;
        }
        catch( EOFException e )
        {
            // EOFException is rethrown unchanged, so callers can tell end of stream apart from a
            // malformed element.
            throw e;
        }
        catch( IOException io )
        {
            throw io;
        }
        catch( Throwable e )
        {
            // Reflection and cast failures are wrapped, so callers only ever handle IOException.
            throw new IOException( e.toString() );
        }

    }

    /**
     * Creates a new protocol element for the tag of the given element and copies its host and port.
     */
    public static ProtocolElement cloneElement( ProtocolElement src ) throws IOException
    {
        ProtocolElement proto = null;

        // Both TCP tags, 6 and 7, give a TcpProxyChannel here, whereas convertTo gives a
        // TcpChannelRelay for tag 7.
        if( src.getTag() == 7 || src.getTag() == 6 )
        {
            proto = new TcpProxyChannel();
        }
        else if( src.getTag() == 17 )
        {
            proto = new UdpProxyChannel();
        }
        else
        {
            throw new IOException( LogHelper.getResource( "PROTOCOLTAG" ) + " <" + src.getTag() + "> "
                    + LogHelper.getResource( "NOT_ELEMENT_CLASS" ) + " " );
        }

        if( proto != null )
        {
            proto.setHost( src.getHost() );
            proto.setPort( src.getPort() );
        }

        return proto;
    }

    /**
     * Converts one protocol element to another
     */
    public static ProtocolElement convertTo( ProtocolElement src, int tag ) throws IOException
    {
        if( src == null )
        {
            throw new IOException( LogHelper.getResource( "PROTOCOLTAG" ) + " <" + tag + "> "
                    + LogHelper.getResource( "NOT_ELEMENT_CLASS" ) + " " );
        }

        ProtocolElement proto = null;

        // Any tag other than 6, 7 or 17 leaves proto null and is rejected below.
        switch( tag )
        {
            case 7:
                proto = new TcpChannelRelay();
                break;
            case 6:
                proto = new TcpProxyChannel();
                break;
            case 17:
                proto = new UdpProxyChannel();
                break;
        }

        if( proto == null )
        {
            throw new IOException( LogHelper.getResource( "PROTOCOLTAG" ) + " <" + tag + "> "
                    + LogHelper.getResource( "NOT_ELEMENT_CLASS" ) + " " );
        }

        proto.setHost( src.getHost() );
        proto.setPort( src.getPort() );

        return proto;
    }

    /**
     * Register a protocol element class.
     */
    private static void register( Class cls )
    {
        try
        {
            ProtocolElement proto = (ProtocolElement) cls.newInstance();
            int t = proto.getTag();
            int n = tagList.size();
            // t is bumped to the size the list must reach to hold index tag. Example in
            // registerAll order: TcpProxyChannel (tag 6) grows an empty list to 7 slots,
            // UdpProxyChannel (tag 17) grows it from 7 to 18, and TcpChannelRelay (tag 7) fits
            // without growth.
            if( n < ++t )
            {
                int extra = t - n;
                tagList.ensureCapacity( t );
                for( int i = 0; i < extra; i++ )
                {
                    tagList.add( null );
                }
            }

            // Undoes the earlier increment to get back the tag value.
            Integer tag = new Integer( --t );

            tagList.set( t, tag );
            classesByTag.put( tag, cls );
            descriptions.put( tag, proto.getName() );
        }
        catch( Throwable t )
        {
            // A class that fails to instantiate is logged and left out of the registry, so its tag
            // later reads as unknown.
            LogHelper.logStackTraceOfThrowable( LogService.LEVEL_ERROR, t );
        }
    }

    /**
     * Initialize the protocol registry.
     */
    private static void registerAll()
    {
        try
        {
            classesByTag = new HashMap();
            descriptions = new HashMap();
            tagList = new ArrayList();

            // Registration order only changes how the list grows; each tag still ends up in its
            // own slot.
            register( new TcpProxyChannel().getClass() );
            register( new UdpProxyChannel().getClass() );
            register( new TcpChannelRelay().getClass() );
        }
        catch( Throwable t )
        {
            LogHelper.logStackTraceOfThrowable( LogService.LEVEL_ERROR, t );
        }
    }

}
