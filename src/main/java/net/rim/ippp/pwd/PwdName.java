package net.rim.ippp.pwd;

import java.util.StringTokenizer;

import net.rim.ippp.gss.NameBase;
import net.rim.jgss.pwd.PwdMechanism;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Name of the PWD mechanism. A name of the form user@domain gets the full name
 * domain\\user, unless the mechanism OID marks the name as already complete.
 */
public class PwdName extends NameBase
{
    private String  fullName;

    private String  user;
    private String  domain;

    public Oid      nameType;
    public Oid      mechanism;

    public PwdName( String name, Oid nameType, Oid mech )
    {
        if ( mech == null || !mech.toString().equals( "1.3.6.1.4.1.88888.1.2" ) )
        {
            StringTokenizer tknzr = new StringTokenizer( name, "@" );

            user = tknzr.nextToken();

            if ( tknzr.hasMoreTokens() )
            {
                domain = tknzr.nextToken();

                fullName = domain + "\\" + user;
            }
            else
            {
                domain = "";

                fullName = user;
            }
        }
        else
        {
            // user stays null on this path, so getUser then throws NullPointerException.
            domain = "";

            fullName = name;
        }

        this.nameType = nameType;
        this.mechanism = mech;
    }

    public PwdName( String name, Oid nameType )
    {
        // A null mech always takes the splitting path.
        this( name, nameType, null );
    }

    public PwdName( byte[] name, Oid nameType )
    {
        // The bytes are decoded with the platform default charset.
        this( new String( name ), nameType, null );
    }

    public GSSName canonicalize( Oid oid ) throws GSSException
    {
        // A null or different OID fails with BAD_MECH, and no new name is built.
        if ( oid == null || ( !oid.equals( PwdMechanism.MECH_OID ) ) )
        {
            throw new GSSException( GSSException.BAD_MECH );
        }

        return this;
    }

    public String getUser( )
    {
        return new String( user );
    }

    public String getFullName( )
    {
        return fullName;
    }
}
