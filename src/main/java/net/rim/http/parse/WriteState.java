package net.rim.http.parse;

import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.buffer2.Stage;

/**
 * Writes a message body.
 */
public interface WriteState extends ParserState
{
   /**
    * Sets the stage resumed when the writer can take the next chunk.
    */
   public void setListener(Stage listener);

   /**
    * Hands over the next chunk of the body.
    *
    * @return true when a chunk is still pending and this one was not taken
    */
   public boolean setPendingChunk(MarkableByteSource chunk, boolean last);
}
