package net.rim.ippp.jabber.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A class to be extended by XmlStreamDecoder and XmlFrameDecoder. Holds the state of the XML
 * parser and handles application level XMPP stanza identification.
 */
public class XmlStreamBuffer {
  public ByteArrayOutputStream buffer = null;
  /**
   * Set to null after one extraction, so only the first stanza after a saved header gets wrapped.
   */
  public String streamHeader = "";
  public static final String STREAM_CLOSE_TAG = "</stream:stream>";
  // Will only be added if not present in incoming stanza.
  public static final String CLIENT_NAMESPACE_ATTR = "xmlns=\"jabber:client\" ";
  public static final String STREAM_NAMESPACE_ATTR =
                             " xmlns:stream=\"http://etherx.jabber.org/streams\" ";
  
  /** 
   * Last character read by the decoder.
   */
  public char lastChar = (char) 0;

  /**
   * Current nesting depth. This is incremented when an open tag is detected and
   * decremented when a close tag is detected. When this count is zero then a
   * top level XML fragment has been successfully decoded and it is returned.
   */
  public int depth = 0;

  /**
   * Indicates if a '<' character has been seen. This is used to signal to the
   * parser that the next character may be the tag name.
   */
  public boolean tagOpen = false;

  /**
   * Indicates if the parser is processing the body of an open tag.
   */
  public boolean inTagBody = false;

  /**
   * Indicates if a '/' character has been seen directly after a '<', marking
   * the start of a close tag.
   */
  public boolean closeTagPending = false;

  public XmlStreamBuffer() {
    buffer = new ByteArrayOutputStream();
  }

  public Object extractStanza() throws IOException {
    StringBuffer sb = new StringBuffer(buffer.toString("UTF-8"));
    // Wraps the stanza as header + stanza + "</stream:stream>" so it parses as one complete
    // document.
    if (this.streamHeader != null) {
      sb.insert(0, streamHeader);
      streamHeader = null;
      sb.append(STREAM_CLOSE_TAG);
    } 
    
    // Whitespace left between stanzas is stripped so the prefix checks below can match.
    while (Character.isWhitespace(sb.charAt(0))) { //remove extra whitespace.
    	sb.deleteCharAt(0);
    }
    String out = sb.toString();
    // Make sure top level stanzas declare the expected namespace.
    if (out.startsWith("<iq ") || out.startsWith("<message ") || out.startsWith("<presence ") || out.startsWith("<stream:error")) {
      String namespaceSnippet = CLIENT_NAMESPACE_ATTR;
      // Inserts after the first space, so "<iq type='get'>" becomes "<iq xmlns=\"jabber:client\"
      // type='get'>".
      int insertOffset = out.indexOf(' ') + 1;
      
      if (out.startsWith("<stream:error")) {
       namespaceSnippet = STREAM_NAMESPACE_ATTR; // namespace needed for stream:prefix in the error tag.
        // For stream:error the attribute goes right after the tag name. The snippet starts with
        // its own space.
        insertOffset = "<stream:error".length();
      }
      
      // The single-quoted form xmlns='jabber:client' also counts as already present.
      String normalizedSnippet = namespaceSnippet.trim().replace('"', '\''); // also match the
                                                                             // single-quoted form
      if (sb.indexOf(namespaceSnippet.trim()) == -1 && sb.indexOf(normalizedSnippet) == -1) {
        // The check above searches the whole stanza, so a matching declaration on any child
        // element also prevents insertion.
        sb.insert(insertOffset, namespaceSnippet);
        out = sb.toString();
      }
    }
    // Reset before returning so the next byte starts a new stanza. streamHeader is not cleared by
    // reset().
    reset();
    return out.getBytes("UTF-8");
  }

  public void reset() {
    buffer = new ByteArrayOutputStream();
    lastChar = (char) 0;
    tagOpen = false;
    inTagBody = false;
    closeTagPending = false;
    depth = 0;
  }
}
