/*
 * Splits a MINA byte stream into whole XMPP stanzas by scanning one byte at a time and tracking
 * tag nesting in fields inherited from XmlStreamBuffer. When a top-level element closes,
 * extractStanza() adds the namespace and returns the bytes, which are written to the output; the
 * state is then reset. XML declarations are dropped. The stream:stream opening tag is saved as a
 * header instead of being counted as nesting. State persists across decode() calls, so a stanza
 * may span several buffers.
 */
package net.rim.ippp.jabber.session;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Incrementally reads chunks of character data from a stream. Uses a 
 * self-contained parsing algorithm to locate the end of the XML stanza being 
 * parsed.  
 */
public class XmlStreamDecoder extends XmlStreamBuffer implements ProtocolDecoder {
  public void decode(IoSession session, ByteBuffer buf, ProtocolDecoderOutput out) throws Exception {
    while (buf.hasRemaining()) {
      byte next = buf.get();
      buffer.write(next);
      // Each byte is cast on its own, so bytes of multi-byte UTF-8 characters never equal the
      // ASCII markup characters tested below.
      char c = (char) next;

      switch(c) {
        case '<':
          tagOpen = true;
          break;
        case '>':
          if (inTagBody) {
            inTagBody = false;
            // A self-closing tag such as "<presence/>" at depth 0 is a whole stanza. Inside an
            // open element it leaves depth unchanged.
            if (lastChar == '/') {
              if (depth == 0) {
                out.write(extractStanza());
              }
            } else 
            if (lastChar == '?') {
              // Ends a "<?xml ... ?>" declaration, which is discarded.
              reset();
            } else 
            if (buffer.toString("UTF-8").trim().startsWith("<stream:stream")) {
          	  streamHeader = buffer.toString("UTF-8"); //save for later.
          	  reset();
            } else {
              depth++;
            }
          } else {
            if (closeTagPending) {
              closeTagPending = false;
              // Example: for "<iq ...><query/></iq>", the iq tag raises depth to 1 and the
              // self-closed query keeps it at 1. The closing iq tag then drops it to 0 and the
              // stanza is emitted. A stray close such as "</stream:stream>" drops depth below 0,
              // and its bytes are discarded.
              depth--;
              if (depth == 0) {
                out.write(extractStanza());
              } else
              if (depth < 0) {
                reset();
              }
            }
          }
          break;
        case '/' :
          if (tagOpen) {
            tagOpen = false;
            closeTagPending = true;
          }
          break;
        default:
          // A non-slash character right after '<' starts an opening tag name.
          if (tagOpen) {
            tagOpen = false;
            inTagBody = true;
          } else {
            // Tag body encountered, don't take any action.
          }
          break;
      }
      lastChar = c;
    }
  }

  public void dispose(IoSession session) throws Exception {
    reset();
  }

  public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
  }
}
