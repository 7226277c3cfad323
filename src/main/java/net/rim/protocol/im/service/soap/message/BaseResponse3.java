package net.rim.protocol.im.service.soap.message;

import net.rim.protocol.im.service.binding.BindingTypeLookup;
import net.rim.protocol.im.service.binding.Fault;
import net.rim.protocol.im.service.binding.MessageSize;
import net.rim.utility.buffer2.Source2;

/**
 * Base class for a response that contains the result of a SOAP operation.
 */
abstract class BaseResponse3 implements Fault {
    /**
     * Stays null until setLookup is called, and until then lookup returns null.
     */
    private BindingTypeLookup lookup;

    /** 
     * Looks up a source through the current lookup, if one is set.
     * 
     * @param header the key to look up
     * @return the source, or null if no lookup is set
     */
    protected Source2 lookup(String header) {
        final Source2 result;
        // Reads the field once, so the null check and the call see the same value even if
        // setLookup runs in between.
        final BindingTypeLookup currentLookup = lookup;
        if (currentLookup != null) {
            result = currentLookup.lookup(header);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Sets the lookup.
     * 
     * @param lookup the lookup
     */
    @Override
    public void setLookup(BindingTypeLookup lookup) {
        this.lookup = lookup;
    }
    
    /**
     * @return MessageSize.SMALL
     */
    @Override
    public MessageSize getMessageSize() {
        // Always SMALL; a subclass needing another size must override this.
        return MessageSize.SMALL;
	}
    
    
}
