/*
 * Supplies an authentication context for network file access, built from one transfer item. It
 * returns the item's principal, and a file reference made from the item as credentials for every
 * path. It reports itself persistent and declines every access event by returning false.
 */
package net.rim.protocol.im.transfer;

import java.security.Principal;

import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.access.AuthContext;
import net.rim.protocol.file.auth.Credentials2;
import net.rim.shared.service.log.AccessEvent;

class NetworkRequestHandler implements AuthContext
{
  final FileTransferItem request;

  final FileTransfer2 session;

  NetworkRequestHandler(FileTransfer2 session, FileTransferItem request)
  {
    this.session = session;
    this.request = request;
  }
  
  public Principal getPrincipal()
  {
    return request.getPrincipal();
  }

  public Credentials2 getCredentials(NetworkPath path)
  {
    return request.createFileReference();
  }

  public boolean isPersistent()
  {
    return true;
  }

  public boolean handleEvent(AccessEvent event)
  {
    return false;
  }
}
