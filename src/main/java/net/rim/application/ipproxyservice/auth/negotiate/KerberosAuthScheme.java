/*
 * Adapts a KerberosScheme engine to the commons-httpclient AuthScheme interface under the name
 * "Kerberos". Each instance owns one engine, created when the object is built. This class keeps no
 * other state, so whatever processChallenge records lives in the engine and is read back through
 * it.
 */
package net.rim.application.ipproxyservice.auth.negotiate;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;

public class KerberosAuthScheme implements AuthScheme
{
    /**
     * The engine is built with "Kerberos" through an overridable call made during construction.
     */
    private KerberosScheme kerberosEngine = new KerberosScheme( getSchemeName() );

    /**
     * Every AuthScheme call is forwarded unchanged to the engine.
     */
    public void processChallenge( String challenge )
    {
        kerberosEngine.processChallenge( challenge );
    }

    public boolean isComplete()
    {
        return kerberosEngine.isComplete();
    }

    public String getSchemeName()
    {
        // This string is also the argument given to the KerberosScheme constructor, so changing it
        // changes how the engine is built.
        return "Kerberos";
    }

    public String getRealm()
    {
        return kerberosEngine.getRealm();
    }

    public String getID()
    {
        return kerberosEngine.getID();
    }

    public String getParameter( String name )
    {
        return kerberosEngine.getParameter( name );
    }

    public boolean isConnectionBased()
    {
        return kerberosEngine.isConnectionBased();
    }

    public String authenticate( Credentials credentials, String method, String param )
    {
        return kerberosEngine.authenticate( credentials, method, param );
    }

    /**
     * Unlike the three-argument overload, this one declares AuthenticationException and lets it
     * pass through from the engine.
     */
    public String authenticate( Credentials credentials, HttpMethod method ) throws AuthenticationException
    {
        return kerberosEngine.authenticate( credentials, method );
    }
}
