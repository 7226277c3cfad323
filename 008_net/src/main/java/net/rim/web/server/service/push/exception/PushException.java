/*
 * Wraps a push failure and works out two strings from its cause once, when the object is built:
 * papCode and papMessageState. init starts from "4000" and "rejected", then takes the first
 * instanceof branch that matches the cause's type. Some branches replace only the code, some only
 * the state, and some both. getMessage returns the cause's own message instead of the superclass
 * text, so the cause must be non-null or getMessage throws NullPointerException.
 */
package net.rim.web.server.service.push.exception;

import net.rim.protocol.iplayer.TimeoutException;
import net.rim.protocol.iplayer.push.ExpiredException;
import net.rim.protocol.iplayer.push.PushDeviceException;

public class PushException extends Exception
{
    /**
     * The constructor always fills both fields through init; papCode is left null only when a
     * RedirectException cause has a null message.
     */
    String papCode = null;
    String papMessageState = null;
    
    public PushException( Throwable throwable )
    {
        super( throwable );
        init(); // Initialize class using pre-specified cause.
    }
    
    public String getMessageState()
    {
        return papMessageState;
    }
    
    public String getPAPCode()
    {
        return papCode;
    }
    
    public String getMessage()
    {
        return getCause().getMessage();
    }
    
    private void init()
    {
        // Both fields are still null when the constructor calls init, so this branch always runs
        // when the object is built.
        if( this.papCode == null || this.papMessageState == null )
        {
            this.papCode = "4000"; // Default code.
            this.papMessageState = "rejected"; // Default state
            
            Throwable pushException = getCause();
            
            // The first matching type wins, so a cause that is a subtype of two listed classes
            // gets the earlier code.
            if( pushException instanceof AuthorizationException )
            {
                this.papCode = "2001";
            } 
            else if( pushException instanceof DuplicatePushIdException )
            {
                this.papCode = "2007";
            } 
            else if( pushException instanceof AddressNotFoundException )
            {
                this.papCode = "2003";
            } 
            else if( pushException instanceof DeliveryMethodNotPossibleException )
            {
                this.papCode = "3007";
            } 
            else if( pushException instanceof NotSupportedException )
            {
                this.papCode = "3001";
            } 
            else if( pushException instanceof InvalidPushIdException )
            {
                this.papCode = "2004";
            } 
            else if( pushException instanceof CancellationNotPossibleException )
            {
                this.papCode = "2008";
            } 
            else if( pushException instanceof InvalidAddressException )
            {
                this.papCode = "2002";
            } 
            else if( pushException instanceof PushServiceUnavailableException )
            {
                this.papCode = "4001";
            } 
            else if( pushException instanceof RedirectException )
            {
                // The code is the redirect's message. Example: message "3000" gives code "3000"
                // and state "undeliverable", while message "2002" gives code "2002" and leaves the
                // state at "rejected".
                this.papCode = ((RedirectException) pushException).getPapCode();
                if( "3000".equals( this.papCode ) )
                {
                    this.papMessageState = "undeliverable";
                }
            } 
            else if( pushException instanceof PushDeviceException )
            {
                // Get the device error code
                String deviceCode = ((PushDeviceException) pushException).getCode();
                
                // Append '5' infront of the device error code
                this.papCode = "5" + deviceCode;
                // Example: a device code "12" gives papCode "512", and the state becomes
                // "undeliverable".
                this.papMessageState = "undeliverable";
            } 
            else if( pushException instanceof ExpiredException )
            {
                // Expired, timeout and group causes change only the state, so their code stays
                // "4000".
                this.papMessageState = "expired";
            } 
            else if( pushException instanceof TimeoutException )
            {
                this.papMessageState = "timeout";
            }
            else if( pushException instanceof GroupPushException )
            {
                this.papMessageState = "undeliverable";
            }
            else
            // Final catch-all case
            {
                // Any other cause, including a null one, gets "3000" and "undeliverable".
                this.papCode = "3000";
                this.papMessageState = "undeliverable";
            }
        }
    }
}
