package net.rim.http.parse;

import net.rim.utility.buffer.MarkableByteSource;

/**
 * Writes a message body.
 */
public interface WriteState extends ParserState
{
   /**
    * Hands over the next chunk of the body.
    *
    * @return true when the chunk was taken
    */
   public boolean setPendingChunk(MarkableByteSource chunk, boolean last);
}
