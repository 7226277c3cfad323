/*
 * Base for decoders that turn an HTTP body into a parsed SOAP message, delivered as a TimedResult.
 * decodeByContentType picks a handler by content type: multipart bodies with a boundary go to
 * handleMtomBoundary, application/soap+xml bodies go to handleSoapXml, and anything else fails.
 * The default handlers here all return failures, so a subclass overrides the formats it accepts.
 * parseMultipart is the shared MTOM helper: it reads one XOP SOAP part, parses it with the
 * SoapParser and attaches a BlobStore holding the binary parts by cid. Errors come back as failed
 * results rather than thrown exceptions.
 */
package net.rim.protocol.im.service.a.b.transport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.StringTokenizer;

import net.rim.protocol.im.service.binding.BindingLayer;
import net.rim.protocol.im.service.binding.Fault;
import net.rim.protocol.im.service.binding.SoapParser;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.utility.executor.Futures;
import net.rim.utility.executor.TimedResult;
import net.rim.web.utilities.multipart.MultipartElement;
import net.rim.web.utilities.multipart.MultipartUtil;

import org.apache.commons.fileupload.MultipartStream;

public abstract class MessageDecoder
{
  private final SoapParser context;


  public MessageDecoder(final SoapParser context)
  {
    this.context = context;
  }
  /**
   * Convenience method for pulling the value of the action parameter out of
   * the Content-Type header value.
   *
   * @param contentType The content-type header value.
   *
   * @return The action parameter.
   */
  public String parseActionAttribute(String contentType)
  {
    // Example: 'application/soap+xml; action="urn:Send"' splits at ';', the trimmed second token
    // has the prefix, and the text between its first and last quote, urn:Send, is returned.
    StringTokenizer tokenizer = new StringTokenizer(contentType, ";");
    String prefix = "action=";

    while (tokenizer.hasMoreTokens()) {
      String mime = tokenizer.nextToken().trim();

      if (!mime.startsWith(prefix)) {
        continue;
      }

      // With no quote, firstIndex is 0 and lastIndex -1; with one quote at q, they are q+1 and q.
      // Both cases return the empty string, and only the first action token is looked at.
      int firstIndex = mime.indexOf('"') + 1;
      int lastIndex = mime.lastIndexOf('"');

      return (firstIndex <= lastIndex) ?
          mime.substring(firstIndex, lastIndex) :
          "";
    }

    // No action parameter at all gives null, unlike the empty string returned for an unquoted
    // value.
    return null;
  }


  public abstract TimedResult decodeBody(final BindingLayer handler,
                                 final Object data);


  public TimedResult decodeByContentType(final String contentType,
                               final Object data)
  {
    // A missing content type fails at once instead of guessing a format.
    if (contentType == null) {
      return Futures.failedWithMessage("Missing content type");
    }

    // Multipart is tested first, so a multipart type never reaches the SOAP XML branch.
    if (MultipartUtil.isMutlipartContentType(contentType)) {
      final String boundary = MultipartUtil.getBoundaryFromContentType(contentType);
      
      if (boundary != null) {
        return handleMtomBoundary(boundary, data);
      } else {
        return Futures.failedWithMessage("Missing boundary in multipart content: " + contentType);
      }
    } else if (contentType.startsWith("application/soap+xml")) {
      return handleSoapXml(data);
    } else {
      return Futures.failedWithMessage("Unsupported content type: "
          + contentType);
    }
  }


  protected SoapParser getContext()
  {
    return context;
  }


  /**
   * These defaults fail on purpose, and a subclass must override the formats it supports.
   */
  protected TimedResult handleSoap(final BindingLayer handler, final Object data)
  {
    return Futures.failedWithMessage("SOAP over XML encoding is not supported");
  }


  protected TimedResult handleMtom(final BindingLayer handler, final Object data)
  {
    return Futures.failedWithMessage("MTOM with XOP encoding is not supported");
  }


  protected TimedResult handleSoapXml(final Object data)
  {
    return Futures.failedWithMessage("SOAP over XML encoding is not supported");
  }


  protected TimedResult handleMtomBoundary(final String boundary,
                                     final Object data)
  {
    return Futures.failedWithMessage("MTOM with XOP encoding is not supported");
  }


  protected TimedResult parseMultipart(final InputStream content,
                                 final String boundary)
  {
    // Every outcome, including parser exceptions, goes into this future; the method itself does
    // not throw.
    final TimedResult future = Futures.newFuture();

    boolean nextPart;
    Fault soapMessage = null;
    
    BlobStore blobs = null;
    
    try {    
      final MultipartStream parser = new MultipartStream(content,
                                                         boundary.getBytes());
      
      // skipPreamble moves to the first part and readBoundary to each later one; both return false
      // after the closing boundary.
      for (nextPart = parser.skipPreamble();
           nextPart;
           nextPart = parser.readBoundary()) {
        final String headers = parser.readHeaders();
        // The element is used here only to read the part's header values; the body is read from
        // the stream separately.
        final MultipartElement element = new MultipartElement(headers, null);

        // Figure out what part we are in and extract data accordingly
        final String partContentType = element.getHeaderValue(
          "Content-Type");

        // Any malformed part fails the whole message at once, and the parts read so far are
        // dropped.
        if (partContentType == null) {
          future.setException(
            new Exception("Malformed message: missing part content type"));
          return future;
        } else if (partContentType.startsWith("application/xop+xml")) {
          // this is an XOP element. If we already have one, the message is malformed.
            if (soapMessage != null) {
              future.setException(
                new Exception("Malformed message: multiple SOAP parts"));
              return future;
            }

          // parse the XML into our own objects.
          final ByteArrayOutputStream xmlStream = new ByteArrayOutputStream();
          // The part body has to be read to its end before readBoundary can find the next
          // boundary.
          parser.readBodyData(xmlStream);
          soapMessage = getContext().parse(xmlStream.toByteArray());

          // One store is shared: binary parts that came before the SOAP part are already in it,
          // and later ones are added to the same object the message looks up.
          if (blobs == null) {
            blobs = new BlobStore();
          }
          soapMessage.setLookup(blobs);
        } else if (
          partContentType.startsWith("application/octet-stream")) {
          // read the part body into an expandable buffer
          final ExpandableBuffer xferBuffer = new ExpandableBuffer();
          parser.readBodyData(xferBuffer.asOutputStream());

          // get the ID from the content header
          final Source2 buffer = TransferFactory.toSourceAdapter(xferBuffer.toBlock(false));
          String contentID = element.getHeaderValue(
            "content-id");
          if ((contentID == null) || (contentID.length() == 0)) {
            future.setException(new Exception("Malformed message: part is missing content ID"));
            return future;
          }

          // check that the header is in the correct form for the ID. It's
          // something
          // like: <XXXX> where XXXX is the ID.
          if ((contentID.charAt(0) != '<') ||
              (contentID.charAt(contentID.length() - 1) != '>')) {
            future.setException(new Exception(
                "Malformed message: content ID is not in expected from <cid>: "
                + contentID));
            return future;
          }

          // convert to cid:XXXX for the lookup in the Fault
          contentID = "cid:"
              + contentID.substring(1, contentID.length() - 1);

          // The ID has been turned from <part1@host> into cid:part1@host, the form the message
          // uses to reference it; "<>" passes the check and becomes just "cid:".
          if (blobs == null) {
            blobs = new BlobStore();
          }
          blobs.addPart(contentID, buffer);
        } else {
          future.setException(
            new Exception("Malformed message: unsupported part content type - "
              + partContentType));
          return future;
        }
      }

      // With no XOP part, the future succeeds with a null message and any binary parts are
      // discarded.
      future.setValue(soapMessage);
    } catch (Exception e) {
      // I/O and parse errors, including those from MultipartStream, become a failed future.
      future.setException(e);
    }
    
    return future;
  }
}
