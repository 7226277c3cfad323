/*
 * Receives the transcoder's output for one transfer task and delivers it to the task's connection.
 * The parameters and MIME type collected from the transcoder are applied to the transfer item
 * before the content is pumped out. Failures go to the connection's error handler. The done flag
 * lets the caller tell whether the transcoder answered at all, so that it can fall back to the
 * original bytes.
 */
package net.rim.protocol.im.transfer;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import net.rim.device.im.packet.ProtocolCodec;
import net.rim.protocol.file.content.transcoder.TranscodeResponse;
import net.rim.protocol.im.logging.Logger2;
import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.utility.mime.MimeTypes;

class TranscodeSink implements TranscodeResponse
{
  final TransferTask task;
  
  private final Map parameters;
  private String mimeType;
  /**
   * Set by setContent and by the error paths, then read through isDone after transcoding returns.
   */
  private boolean done;

  public TranscodeSink(TransferTask task)
  {
    this.task = task;
    this.mimeType = task.transferData.getContentType();
    parameters = new HashMap();
  }

  public void setParameter(String name, String value)
  {
    parameters.put(name,  value);
  }

  public void setMimeType(String type)
  {
    mimeType = type;
  }

  public void setContent(byte[] content)
  {
    done = true;
    // A null or empty output counts as an error rather than as an empty file.
    if (content == null || content.length == 0)
    {
      handleError("Transcoder output is null");
    }
    else
    {
      // The file name needs to be adjusted to match the new mime
      // type
      String name = task.transferData.getURI();
      if(name != null)
      {
        String extension = MimeTypes.getExtensionFor(mimeType);
        // Example: the name photo.bmp with extension jpg becomes photo.jpg; a name without a dot,
        // or a type with no known extension, keeps its name.
        int idx = name.lastIndexOf('.');
        if (idx < 0 || extension == null)
        {
          Logger2.log(4, "Could not find extension after transcoding for new mime type="
              + mimeType);
        }
        else
        {
          String newName = name.substring(0, idx) + '.' + extension;
          Logger2.log(4, "Transfer file renamed to " + newName);
          task.transferData.setURI(newName);
        }
      }
      // Copy the content into the transfer item for delivery
      task.transferData.setContentType(mimeType);
      task.transferData.setContentLength(content.length);
      // The meta attribute comes from a parameter the transcoder set, and is null if it set none.
      task.transferData.setAttribute(ProtocolCodec.UCS_META, parameters.get("x-rim-ucs-meta"));
      TransferFactory.pump(Buffers.wrap(content), task.connection);
    }
  }

  public OutputStream getOutputStream()
  {
    // no-op
    return null;
  }

  public void handleError(String msg)
  {
    handleException(new Exception(msg));
  }

  public void handleException(Throwable ex)
  {
    done = true;
    if (Logger2.isEnabled(2))
    {
      Logger2.logParts(2, "XferBufferTranscoder", "Transcoding failed:", ex.getMessage());
      Logger2.log(100, ex);
    }
    task.connection.onError(ex);
  }
  
  boolean isDone()
  {
    return done;
  }
}
