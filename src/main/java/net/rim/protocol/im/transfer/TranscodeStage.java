/*
 * Buffers a transfer task's entire input across calls. Once the source reports end of input with
 * nothing left, it runs a single transcode over the whole body. It also serves as the transcode
 * request, exposing the buffered bytes, the item's URI and content type, and a parameter map
 * holding the meta, device id and accept values. The result is delivered through a TranscodeSink.
 * If no transcoder exists or it produced nothing, the original bytes are pumped to the connection
 * unchanged.
 */
package net.rim.protocol.im.transfer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.rim.protocol.file.content.transcoder.Transcoder;
import net.rim.protocol.file.content.transcoder.TranscoderFactory;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.buffer2.AbstractStage;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;

class TranscodeStage extends AbstractStage implements net.rim.protocol.file.content.transcoder.TranscodeRequest
{
  final TransferTask task;
  
  private final Map parameters;
    
  private final int packetSize;
  
  private final ExpandableBuffer buffer;
  
  TranscodeStage(TransferTask task)
  {
    this.task = task;
    parameters = new HashMap();
    packetSize = TransferConfig.getInstance().getPacketSize();
    buffer = new ExpandableBuffer();
    // The recipient is stored as meta only when present, and the accept parameter takes the item's
    // label.
    String meta = task.transferData.getRecipient();
    if(meta != null)
      parameters.put("x-rim-ucs-meta", meta);
    parameters.put("x-rim-deviceid", task._deviceId);
    parameters.put("Accept".toLowerCase(), task.transferData.getLabel());
  }

  public void process()
  {
    Source2 source = requireSource();
    MarkableByteSource  mbs = source.getBuffer();
    int amt = mbs.remaining();
    // Each call drains whatever the source holds into the expandable buffer, so process may run
    // many times before the end.
    if(amt > 0)
    {
      buffer.transferFrom(mbs, amt);
    }
    if(source.isEndOfInput() && mbs.remaining() == 0)
    {
      // We have the whole thing.  One shot.
      TranscodeSink resp = new TranscodeSink(task);
      Transcoder transcoder = TranscoderFactory.createForAccept(task._deviceId,
          task.transferData.getContentType(), task.transferData.getLabel());
      try
      {
        if(transcoder != null)
          transcoder.transcode(this, resp);
        // This also covers a null transcoder, since the sink then never sets done.
        if(!resp.isDone())
        {
          // The transcoder produced no output; send the original content
          TransferFactory.pump(buffer.toBlock(false), task.connection);
        }
      }
      catch(Exception e)
      {
        task.connection.onError(e);
      }
    }
  }

  public int getPacketSize()
  {
    return packetSize;
  }

  public Map getParameters()
  {
    return parameters;
  }

  public byte[] getBody()
  {
    return buffer.asByteArray();
  }

  public InputStream getContentStream()
  {
    return buffer.toInputStream(false);
  }

  public String getURI()
  {
    return task.transferData.getURI();
  }

  public String getMimeType()
  {
    return task.transferData.getContentType();
  }

  public int getAction()
  {
    return task.chunkCount;
  }

  public String getParameter(String name)
  {
    return (String)parameters.get(name);
  }

}
