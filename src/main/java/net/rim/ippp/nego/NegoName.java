/*
 * Splits a name of the form user@rest into user, host and service parts. For a host-based service
 * name, the part after @ is resolved and its canonical host name is split at its first dot. The
 * first label becomes the service and the rest becomes the host. For other name types, the part
 * after @ is stored as the host and the service stays null.
 */
package net.rim.ippp.nego;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import net.rim.ippp.gss.NameBase;
import net.rim.jgss.nego.NegoMechanism;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NegoName extends NameBase
{

    private String user;
    private String host;
    private String service;
    private Oid    nameType;
    private Oid    mechanism;

    public NegoName( String name, Oid nameType, Oid mech ) throws GSSException
    {
        this.name = name;

        StringTokenizer tknzr = new StringTokenizer( this.name, "@" );

        // An empty name, or one holding only @ characters, makes nextToken throw
        // NoSuchElementException.
        user = tknzr.nextToken();

        if ( tknzr.hasMoreTokens() )
        {
            if ( nameType.equals( NT_HOSTBASED_SERVICE ) )
            {
                // Host-based service name: split the canonical host name at its first dot
                try
                {
                    // If resolution fails, the exception is swallowed and both host and service
                    // stay null.
                    InetAddress ia = InetAddress.getByName( tknzr.nextToken() );
                    String hostname = ia.getCanonicalHostName();

                    tknzr = new StringTokenizer( hostname, "." );
                    service = tknzr.nextToken();
                    // For example, db.internal gives service db and host internal, while a
                    // single-label name such as db leaves host null.
                    host = hostname.length() > service.length() ? hostname.substring( service.length() + 1 ) : null;
                }
                catch ( UnknownHostException e )
                {
                }
            }
            else
            {
                host = tknzr.nextToken();
            }
        }
        else
        {
            host = null;
            service = null;
        }

        this.nameType = nameType;
        this.mechanism = mech;
    }

    public NegoName( String name, Oid nameType ) throws GSSException
    {
        this( name, nameType, null );
    }

    public NegoName( byte[] name, Oid nameType ) throws GSSException
    {
        this( new String( name ), nameType );
    }

    public GSSName canonicalize( Oid oid ) throws GSSException
    {
        // Only the Nego mechanism OID returns this name unchanged. Null or any other OID throws
        // BAD_MECH.
        if ( oid != null && oid.equals( NegoMechanism.OID ) )
        {
            return this;
        }

        throw new GSSException( GSSException.BAD_MECH );
    }

    public String getHost( )
    {
        return host;
    }

    public String getService( )
    {
        return service;
    }

    public String getUser( )
    {
        return user;
    }
}
