/*
 * Serves a device's file request by opening a file through the File service and streaming it
 * through a ContentReader channel. On ACCEPT or NEXT, onChunkStatus decodes the item's text
 * attribute as a URI, opens an input stream, hands off to the base handler and then resumes the
 * channel. A failure records error code 8 for a FileException and 9 for anything else. onCancel
 * then sends that code in place of the normal cancel and clears it.
 */
package net.rim.protocol.im.transfer;

import java.io.InputStream;
import java.net.URLDecoder;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.file.FileService;
import net.rim.protocol.file.auth.FileException;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.shared.service.log.LogService;

public class FileTransfer2 extends TransferHandler
{
  InputStream inputStream;
  private Integer errorCode;
  
  public FileTransfer2( ImRequestSender service )
  {
    super( service );
  }
  
  @Override
  public void onChunkStatus( FileTransferItem item, ContentDecision cd )
  {
    NetworkRequestHandler ws = new NetworkRequestHandler( this, item );
    try
    {
      if( ( cd == ContentDecision.ACCEPT ) || ( cd == ContentDecision.NEXT ) )
      {
        FileService fs = (FileService)IPProxyServiceApplication.getServiceBroker().acquireService( "File" );
        String remote = item.getTextAttribute();
        if( remote == null )
        {
          // The early return skips both the base handler and the channel resume.
          this.errorCode = Integer.valueOf( 9 );
          transfer.onError( new IllegalArgumentException( "Remote URI Not Found" ) );
          return;
        }
        // A failure here, including an unsupported charset name, is caught below and recorded as
        // code 9.
        remote = URLDecoder.decode( remote, "UTF8" );
        if( remote.startsWith( "file://" ) )
        {
          // keep the leading slash of the path
          remote = remote.substring( "file://".length() - 1 );
        }
        this.inputStream = fs.createSession( ws ).openNetworkFile( remote ).openInputStream();
      }
      // The base handler runs for every decision, but the channel is resumed only afterwards, and
      // only for ACCEPT or NEXT.
      super.onChunkStatus( item, cd );
      if( ( cd == ContentDecision.ACCEPT ) || ( cd == ContentDecision.NEXT ) )
      {
        this.channel.resume();
      }
    }
    catch( FileException fae )
    {
      this.errorCode = Integer.valueOf( 8 );
      transfer.onError( fae );
    }
    catch( Exception ex )
    {
      this.errorCode = Integer.valueOf( 9 );
      transfer.onError( ex );
    }
  }
  
  @Override
  protected ContentReader createChannel()
  {
    return new ContentReader( this );
  }
  
  @Override
  public void onCancel()
  {
    if( this.errorCode == null )
    {
      super.onCancel();
    }
    else
    {
      try
      {
        this.service.sendRequestPairTable( this.errorCode.intValue(), transfer.getInviteId(), null, transfer.getDeviceId(), null, null );
      }
      catch( CwaException ex )
      {
        Logger2.logIfEnabled( LogService.LEVEL_DEBUG, ex );
      }
      // The code is cleared even if sending fails, so a second cancel takes the normal
      // super.onCancel path.
      this.errorCode = null;
    }
  }
}
