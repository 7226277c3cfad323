/*
 * Wraps a push failure and, at construction, maps the cause's type to a PAP status code and a
 * message state. getCode2 and getMessageState return these, and getMessage reports the cause's
 * message. Branches that set only one of the two keep the defaults 4000 and rejected. A cause
 * matching no listed type, including a null cause, gets 3000 and undeliverable.
 */
package net.rim.web.server.service.push.exception;

import net.rim.protocol.iplayer.FlowControlTimeoutException;
import net.rim.protocol.iplayer.push.errors.DeviceAbortException;
import net.rim.protocol.iplayer.push.errors.PushExpiredException;
import net.rim.web.server.service.pap.PushConstants;

public class PushException extends Exception
{
    String code = null;
    String messageState = null;

    /**
     * Constructs the PushException.
     *
     * @param t  the root cause
     */
    public PushException(Throwable t)
    {
        super(t);
        
        //Set code and messageState.
        init();
    }

    public String getMessageState()
    {
        return messageState;
    }

    public String getCode2()
    {
        return this.code;
    }

    @Override
    public String getMessage()
    {
        Throwable cause = getCause();
        // With a null cause this falls back to the superclass message, which Exception(Throwable)
        // leaves null when given a null cause.
        return cause == null ? super.getMessage() : cause.getMessage();
    }

    /**
     * Determines the error code and message state from the type of the cause.
     * <p>Causes not handled below default to 3000/undeliverable.
     */
    private void init()
    {
        String localCode = PushConstants.STATUS_4000;
        String localState = PushConstants.STATE_REJECTED;
        
        // The checks run in order and the first match wins, so a cause that is an instance of more
        // than one listed type takes the earlier code.
        if (getCause() instanceof ForbiddenException) 
        {
            localCode = PushConstants.STATUS_2001;
        } 
        else if (getCause() instanceof DuplicateMessageException)
        {
            localCode = PushConstants.STATUS_2007;
        }
        else if (getCause() instanceof DestinationMismatchException)
        {
            localCode = PushConstants.STATUS_2003;
        }
        else if (getCause() instanceof DeliveryException)
        {
            localCode = PushConstants.STATUS_3007;
        }
        else if (getCause() instanceof MalformedPushException)
        {
            localCode = PushConstants.STATUS_3001;
        }
        else if (getCause() instanceof DuplicatePushException)
        {
            localCode = PushConstants.STATUS_2004;
        }
        else if (getCause() instanceof ClientAbortException)
        {
            localCode = PushConstants.STATUS_2008;
        }
        else if (getCause() instanceof DeviceNotCoveredException)
        {
            localCode = PushConstants.STATUS_2002;
        }
        else if (getCause() instanceof PushNotReadyException)
        {
            localCode = PushConstants.STATUS_4001;
        }
        else if (getCause() instanceof ErrorCodeException)
        {
            // The cause's message is used as the code itself. Only the exact text 3000 switches
            // the state to undeliverable; any other message keeps rejected.
            localCode = ((ErrorCodeException) getCause()).getErrorMessage();
            if (PushConstants.STATUS_3000.equals(localCode))
            {
                localState = PushConstants.STATE_UNDELIVERABLE;
            }
        }
        else if (getCause() instanceof DeviceAbortException)
        {
            String code = ( (DeviceAbortException) getCause()).getCode();
            // The device's code gets the prefix, so a device code of 12 becomes 512, and the state
            // becomes undeliverable.
            localCode = PushConstants.ERROR_CODE_PREFIX + code;
            localState = PushConstants.STATE_UNDELIVERABLE;
        }
        else if (getCause() instanceof PushExpiredException)
        {
            // Only the state changes here, so an expired push reports 4000 with state expired. The
            // timeout and undeliverable branches below work the same way with their own states.
            localState = PushConstants.STATE_EXPIRED;
        }
        else if (getCause() instanceof FlowControlTimeoutException)
        {
            localState = PushConstants.STATE_TIMEOUT;
        }
        else if (getCause() instanceof UndeliverableException)
        {
            localState = PushConstants.STATE_UNDELIVERABLE;
        }
        else if (getCause() instanceof ContentTypeException)
        {
            //2006
            localCode = PushConstants.STATUS_2006;
        }
        else
        {
            localCode = PushConstants.STATUS_3000;
            localState = PushConstants.STATE_UNDELIVERABLE;
        }

        // init is called only from the constructor, where both fields are still null, so the
        // computed pair is stored. The check would keep a pair that is already fully set from
        // being overwritten.
        if (code == null || messageState == null)
        {
            code = localCode;
            messageState = localState;
        }

    }
}
