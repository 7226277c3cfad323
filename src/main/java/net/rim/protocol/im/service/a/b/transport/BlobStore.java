/*
 * Holds the binary parts of a multipart message by content ID and hands them back through lookup,
 * so a parsed SOAP message can resolve its cid references. Parts go into a list created on first
 * add, in arrival order; lookup scans it and returns the first match, so with duplicate IDs the
 * earliest part wins.
 */
package net.rim.protocol.im.service.a.b.transport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.protocol.im.service.binding.BindingTypeLookup;
import net.rim.utility.Pair;
import net.rim.utility.buffer2.Source2;

final class BlobStore implements BindingTypeLookup
{
  private List parts;


  @Override
  public Source2 lookup(final String cid)
  {
    // With no ID, or before any part was added, the lookup reports no match instead of failing.
    if ((cid == null) || (parts == null)) {
      return null;
    }

    Source2 buffer = null;
    for (final Iterator iterator = parts.iterator(); iterator.hasNext();) {
      final Pair pair = (Pair) iterator.next();
      if (cid.equals(pair.getFirst())) {
        buffer = (Source2) pair.getSecond();
        break; // out of the loop
      }
    }
    return buffer;
  }


  void addPart(final String contentID, final Source2 buffer)
  {
    if ((contentID == null) || (buffer == null)) {
      throw new NullPointerException(
          "BLOB content ID and XferBuffer cannot be null");
    }

    if (parts == null) {
      parts = new ArrayList();
    }

    parts.add(new Pair(contentID, buffer));
  }

}
