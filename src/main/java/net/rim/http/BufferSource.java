/*
 * Lets a message expose and replace the DataTransfer that carries its body, as attachBody and
 * BodyReadTask do.
 */
package net.rim.http;

import net.rim.utility.buffer2.DataTransfer;

public interface BufferSource
{
   public void setBuffer(DataTransfer buffer);

   public DataTransfer getBuffer();
}
