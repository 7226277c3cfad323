/*
 * Reassembles an upload whose chunks may arrive out of order. receiveChunk, under the owner's
 * lock, writes a chunk at once when its index equals nextIndex, then drains any buffered chunks
 * that now follow in sequence. Other chunks wait in a list kept sorted by index. The destination
 * is finished when nextIndex reaches totalChunks. begin refuses to start a new item while chunks
 * from the previous one are still buffered.
 */
package net.rim.protocol.im.transfer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

class SequencedTransfer extends TransferBase
{
  private List pendingPackets;
  final DeviceTransferHandler owner2;
  
  SequencedTransfer( DeviceTransferHandler dth )
  {
    super( dth );
    this.owner2 = dth;
  }
  
  @Override
  protected void begin( FileTransferItem item )
  {
    this.owner2.getLock().lock();
    try
    {
      if( ( this.pendingPackets != null ) && ( this.pendingPackets.size() > 0 ) )
      {
        this.owner2.transfer.onError( new IllegalStateException( "Encountered pending packets for completed file transfer" ) );
        return;
      }
      super.begin( item );
    }
    finally
    {
      this.owner2.getLock().unlock();
    }
  }
  
  @Override
  void receiveChunk( int header, byte[] data )
  {
    this.owner2.getLock().lock();
    try
    {
      // Only bits 16 to 23 are used. For example, a header of 0x00030005 gives index 3.
      int index = header >> 16 & 0xFF;
      if( index != this.nextIndex )
      {
        // out of order: keep it sorted by index until its turn comes
        if( this.pendingPackets == null )
        {
          this.pendingPackets = new LinkedList();
        }
        ListIterator iter = this.pendingPackets.listIterator();
        while( iter.hasNext() )
        {
          PendingChunk pkt = (PendingChunk)iter.next();
          if( index < pkt.index )
          {
            // Stepping back makes add() insert before the first larger index. A duplicate index is
            // placed after the equal entries already in the list.
            iter.previous();
            break;
          }
        }
        iter.add( new PendingChunk( index, data ) );
      }
      else
      {
        this.nextIndex += 1;
        getDestination().getOutput().write( data );
        if( ( this.pendingPackets != null ) && ( this.pendingPackets.size() > 0 ) )
        {
          Iterator iter = this.pendingPackets.iterator();
          while( iter.hasNext() )
          {
            PendingChunk pkt = (PendingChunk)iter.next();
            // The list is sorted, so draining stops at the first gap. With nextIndex 2 and chunks
            // 3 and 4 pending, receiving 2 writes 2, 3 and 4 and leaves nextIndex at 5.
            if( this.nextIndex != pkt.index)
            {
              break;
            }
            this.nextIndex += 1;
            getDestination().getOutput().write( pkt.data );
            iter.remove();
          }
        }
      }
      if( this.nextIndex == this.totalChunks )
      {
        getDestination().finish();
      }
    }
    finally
    {
      this.owner2.getLock().unlock();
    }
  }
  
  @Override
  protected void onSuspend() {}
  
  @Override
  protected void onResume() {}
  
  @Override
  public boolean isReady()
  {
    // This sink never reports ready, and its suspend and resume hooks do nothing.
    return false;
  }
}
