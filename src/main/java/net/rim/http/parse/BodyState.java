package net.rim.http.parse;

import net.rim.utility.buffer2.SuspendableSource;

/**
 * Parses a message body.
 */
public interface BodyState extends ParserState
{
   /**
    * Sets what is resumed when body data can be taken again.
    */
   public void setConnection(SuspendableSource connection);
}
