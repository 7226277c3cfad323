package net.rim.shared.service.admin;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class generates general URL regular expressions using several components.
 */
public class GeneralURLRegExpr
{
    /**
     * Builds a URL regular expression using the given components.<br>
     * <br>
     * If the host, port, or path parts are null, then they are replaced with the general regular expression for those
     * parts.<br>
     * <br>
     * Protocol and host matching is not case-sensitive.<br>
     * <br>
     * If protocol is not specified, then ".*" will appear in place of it in the regular expression.<br>
     * <br>
     *
     * @param protocol
     * @param host
     * @param port
     * @param path
     * @param query
     * @param validate whether each given part is compiled to check that it is a valid regular expression
     * @return the built regular expression
     * @exception GeneralURLRegExprException any invalid regular expressions are wrapped in this exception.
     */
    public static final String buildURLRegExpr( String protocol,
                                                String host,
                                                String port,
                                                String path,
                                                String query,
                                                boolean validate ) throws GeneralURLRegExprException
    {
        StringBuffer regexBuffer = new StringBuffer( );

        try
        {
            //Insert the protocol.
            if ( protocol != null || host != null )
                regexBuffer.append( "(?i:" ); //Set case-insensitive to true.

            if ( protocol != null )
            {
                if ( validate )
                    Pattern.compile( protocol ); //Check validity.
                regexBuffer.append( protocol );
            }
            else
            {
                regexBuffer.append( ".*" );
            }

            if ( host != null )
            {
                if ( validate )
                    Pattern.compile( host ); //Check validity.
                regexBuffer.append( "://" + host );
            }
            else if ( protocol != null )
            {
                regexBuffer.append( "://.*" );
            }

            if ( protocol != null || host != null )
                regexBuffer.append( ")" ); //Unset case-insensitive attribut

            if ( port != null )
            {
                if ( validate )
                    Pattern.compile( port ); //Check validity.
                regexBuffer.append( ":" + port );
            }
            else if ( host != null )
            {
                regexBuffer.append( "(:\\d+)?" );
            }

            if ( path != null )
            {
                if ( validate )
                    Pattern.compile( path ); //Check validity.
                regexBuffer.append( "/" + path );
            }
            else if ( port != null || host != null )
            {
                regexBuffer.append( "(/.*)?" );
            }

            if ( query != null )
            {
                if ( validate )
                    Pattern.compile( query ); //Check validity.
                // A query may be followed by an optional fragment.
                regexBuffer.append( "\\?" + query + "(#.*)?" );
            }
            else if ( path != null )
            {
                regexBuffer.append( "(\\?.*)?" );
            }
        }
        catch ( PatternSyntaxException e ) //If any of the parts entered are invalid.
        {
            // Any invalid part aborts the whole build.
            throw new GeneralURLRegExprException( e );
        }

        return regexBuffer.toString( );
    }
}
