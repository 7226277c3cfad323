package net.rim.utility.transport.http;

import java.lang.ref.Reference;

/**
 * A handler that is given a {@link Reference}.
 *
 */
public interface ReferenceHandler {
   /**
    * Handle the reference
    *
    * @param reference the reference to handle
    */
   void handleReference(Reference reference);
}
