/*
 * Answers ticket requests from authenticator devices. handleRequest checks the request's auth
 * token, decodes its data as a TicketRequest, asks the shared TokenIssuer for a token of the
 * requested type and wraps it in a TicketResponse. Every failure becomes an ErrorResponse. The
 * finally block routes the record to sendError or sendResponse according to isError, so each
 * request gets exactly one reply. The issuer is created once in the constructor and reused for all
 * requests.
 */
package net.rim.protocol.auth;

import net.rim.protocol.auth.message.ErrorCode;
import net.rim.protocol.auth.message.ErrorResponse;
import net.rim.protocol.auth.message.Response;
import net.rim.protocol.auth.message.Severity;
import net.rim.protocol.auth.message.TicketRequest;
import net.rim.protocol.auth.message.TicketResponse;
import net.rim.protocol.auth.ticket.InvalidTokenException;
import net.rim.protocol.auth.ticket.Token;
import net.rim.protocol.auth.ticket.TokenException;
import net.rim.protocol.auth.ticket.TokenIssuer;
import net.rim.protocol.auth.ticket.impl.TokenIssuerImpl;
import net.rim.protocol.keynego.auth.AuthHandler;
import net.rim.protocol.keynego.auth.AuthRequest;
import net.rim.protocol.keynego.auth.AuthToken;
import net.rim.shared.SharedLogger;
import net.rim.utility.Util;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class BbAuthHandler implements AuthHandler
{
    /**
     * Reported by getType, and the type a request token must carry, compared case-insensitively.
     */
    public static final String TYPE = "BBAUTH";

    private final TokenIssuer ticketIssuer;

    /**
     * If the issuer cannot be created, the TokenException propagates and no handler exists.
     */
    public BbAuthHandler() throws TokenException
    {
        ticketIssuer = new TokenIssuerImpl();
    }

    public String getType()
    {
        return TYPE;
    }

    /**
     * Tries to process the request passed by the authenticator.
     * 
     * <p>
     * It is guaranteed to invoke <code>request.sendResponse(record)</code> or <code>request.sendError(record)</code>
     * for every request processed.
     * </p>
     * 
     * @param request
     *            The authenticator device request processed by this handler.
     */
    public void handleRequest( AuthRequest request )
    {
        // Stays null only when neither branch assigns it and no catch runs, for example when an
        // Error escapes. The finally block then still sends an internal error before the Error
        // propagates.
        Response record = null;
        try
        {
        	
            String deviceId = request.getDeviceId();
   
            // try to resolve request
            AuthToken reqToken = request.getAuthToken();
            
            // A missing token, a token of another type, or data that Util.isEmpty rejects is
            // answered with INTERNAL_ERROR rather than TICKET_DENIED, and is not logged.
            if ( reqToken == null || !TYPE.equalsIgnoreCase( reqToken.getType() )
                 || Util.isEmpty( reqToken.getData() ) )
            {
                // request contains no usable ticket request, return an internal error
                record = buildError( Severity.FATAL, ErrorCode.INTERNAL_ERROR );
            }
            else
            {
                // Decoding throws EOFException for a short header and TokenException for a wrong
                // header or version. Both reach the generic catch and yield INTERNAL_ERROR.
                TicketRequest ticketRequest = new TicketRequest( request.getDeviceId(), reqToken.getData() );
                int type = ticketRequest.getTicketType();
                
                TokenIssuer issuer = getTicketIssuer( type );
                Token token = issuer.issueToken( deviceId, type );
                record = new TicketResponse( token );

            }
        }
        catch ( InvalidTokenException e )
        {
            // cannot issue ticket - return a ticket denied error
            logError( request, "Ticket denied", e );
            // This catch must precede the Exception catch. Only InvalidTokenException maps to
            // TICKET_DENIED; every other failure maps to INTERNAL_ERROR.
            record = buildError( Severity.FATAL, ErrorCode.TICKET_DENIED );
        }
        catch ( Exception e )
        {
            // something went wrong - log the error and return an internal error
            logError( request, "Failed to issue ticket", e );
            record = buildError( Severity.FATAL, ErrorCode.INTERNAL_ERROR );
        }
        finally
        {
            // depending on the outcome we either return ticket response record or an error
            if ( record == null )
            {
                // we have a bug in implementation logic - make sure that we don't reply with null
                // response
                logError( request, "Response record was not initialized", null );
                request.sendError( buildError( Severity.FATAL, ErrorCode.INTERNAL_ERROR ) );
            }
            else
            {
                // all done - send the response to the authenticator device
                if ( record.isError() )
                {
                    request.sendError( record );
                }
                else
                {
                    request.sendResponse( record );
                }
            }
        }
    }

    private TokenIssuer getTicketIssuer( int type )
    {
        // a single issuer serves all ticket types
        return ticketIssuer;
    }

    private Response buildError( Severity severity, ErrorCode code )
    {
        final ErrorResponse error = new ErrorResponse();
        error.setSeverity( severity );
        error.setErrorCode( code );

        return error;
    }

    private void logError( AuthRequest request, String text, Throwable e )
    {
        // Nothing is logged unless level 4 is enabled. The device id, the text and any exception
        // message go into one pane entry, and the throwable itself is logged separately
        // afterwards.
        if ( SharedLogger.isEnabled( 4 ) )
        {
            PaneLogAttribute values = new PaneLogAttribute();
            values.appendPair( SharedLogger.getResource( "LAYER" ), "BBAuth" );
            values.appendPair( SharedLogger.getResource( "DEVICEPIN" ), request.getDeviceId() );

            values.appendPair( SharedLogger.getResource( "ERROR" ), text );
            if ( e != null )
            {
                values.appendPair( SharedLogger.getResource( "EXCEPTION" ), e.getMessage() );
            }

            SharedLogger.log( 4, values );
            if ( e != null )
            {
                SharedLogger.log( 4, e );
            }
        }
    }
}
