/*
 * Binds one device file item to its read channel and output sink. run() installs a
 * TranscodeRequest for this task as the channel's sink and starts reading.
 */
package net.rim.protocol.im.transfer;

import net.rim.utility.buffer2.BufferSink;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.Stage;

public class TransferTask
{
  final String _deviceId;
  final FileTransferItem item;
  private final Source2 readChannel;
  final BufferSink connection;
  final int chunkCount;
  
  public TransferTask( String deviceId, FileTransferItem itemInfo, Source2 buffer, BufferSink output )
  {
    this._deviceId = deviceId;
    this.item = itemInfo;
    this.readChannel = buffer;
    this.connection = output;
    // chunkCount comes from the item's transfer id when one is present, and is 1 otherwise.
    if( itemInfo.getTransferId() != null ) {
        this.chunkCount = itemInfo.getTransferId().intValue();
    } else { 
        this.chunkCount = 1;
    }
  }
  
  public void run()
  {
    this.readChannel.setSink( (Stage) new TranscodeRequest( this ) );
    this.readChannel.resumeRead();
  }
}
