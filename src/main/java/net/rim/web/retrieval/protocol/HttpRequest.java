/*
 * Represents one HTTP request as method, request URI, version, headers, query parameters and
 * optional body, stored through the attributes, headers and parameters held by HttpTransmission. A
 * request is filled from a servlet request, from a servlet request whose path names a target host,
 * or from a raw stream that is either plain request text or a codebook-compressed binary form
 * chosen by its first byte. setRequestURI is the central setter: it encodes the URI, defaults it
 * to "/" and parses any query into HttpParameter objects, so every input path gets parameters the
 * same way. sendTransmission writes the request back as text, choosing which private x-rim headers
 * go out by whether a device id header was received.
 */
package net.rim.web.retrieval.protocol;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.formatting.URIEncoder;
import net.rim.utility.httpcompression.Codebook;
import net.rim.utility.httpcompression.CodebookCache;
import net.rim.utility.httpcompression.HeaderCoder;
import net.rim.utility.httpcompression.MessageLineCoder;
import net.rim.web.utilities.attributes.Attributes;

public class HttpRequest extends HttpTransmission {
   private static final long serialVersionUID = 1L;

   /**
    * Set to true by readFromStream whenever an "x-rim-trust-all" header is present; it is never
    * reset to false there.
    */
   boolean trustAll = false;

   /**
    * Filled only by the binary codebook path from the comma-separated "X-RIM-Exclude-Headers"
    * value, and null otherwise.
    */
   private HashSet excludeHeaders;

   /**
    * the servlet request this request was built from, if any
    */
   private HttpServletRequest servletRequest = null;
   private String remoteUser = "";
   private boolean secure = false;

   /**
    * Lower-case names of x-rim headers that sendTransmission always forwards, even when no device
    * id was received.
    */
   public final static HashSet encodingHeaders = new HashSet();
   static {
      encodingHeaders.add("x-rim-original-encoding");
      encodingHeaders.add("x-rim-proxy-encoding");
   }

   /**
    * public constructor
    */
   public HttpRequest() {
      super();
   }

   /**
    * Constructor that reads a HttpRequest from a http headers stream.
    * 
    * @param httpHeaders
    * @throws IOException
    */
   public HttpRequest(InputStream httpHeaders) throws IOException {
      this();
      readFromStream(httpHeaders);
   }

   /**
    * Construct a HttpRequest from a HttpServletRequest
    * 
    * @see #HttpRequest(HttpServletRequest,int)
    * @param req
    *           - the servlet request
    */
   public HttpRequest(HttpServletRequest req) throws MaximumReadSizeExceededException {
      // Passes -1 as the size limit to receiveContent.
      this(req, -1);
   }

   /**
    * Steps run in order: request line values, then headers, then body; setRequestURI also parses
    * the query string into parameters. Lombok rethrows the IOException from getInputStream without
    * declaring it.
    */
   @SneakyThrows
   public HttpRequest(HttpServletRequest req, int maxByteLen) throws MaximumReadSizeExceededException {
      // get our input stream
      this.servletRequest = req;
      InputStream is = null;
      is = this.servletRequest.getInputStream();

      // read the remote user
      setRemoteUser(this.servletRequest.getRemoteUser());

      // set our method
      String method = this.servletRequest.getMethod();
      setMethod(method);

      // put together the request URI
      String uri = this.servletRequest.getRequestURI();
      String qstring = this.servletRequest.getQueryString();
      // The servlet request URI excludes the query, so it is rejoined here to let setRequestURI
      // parse parameters from it.
      if (qstring != null) uri = uri + "?" + qstring;
      setRequestURI(uri);

      setVersion(this.servletRequest.getProtocol());

      // set if we got an https req
      setSecure("https".equalsIgnoreCase(this.servletRequest.getScheme()));

      // receive our transmission headers
      receiveTransmissionHeaders(this.servletRequest);
      // receive the content from our input stream
      receiveContent(new BufferedInputStream(is), maxByteLen);

   }

   /**
    * Getter for property servletRequest.
    * 
    * @return Value of property servletRequest.
    */
   public HttpServletRequest getServletRequest() {
      return this.servletRequest;
   }

   /**
    * Getter for property secure.
    * 
    * @return Value of property secure.
    */
   public boolean isSecure() {
      return secure;
   }

   /**
    * Setter for property secure.
    * 
    * @param secure
    *           New value of property secure.
    */
   public void setSecure(boolean secure) {
      this.secure = secure;
   }

   /**
    * Setter for property remoteUser.
    * 
    * @param remoteUser
    *           New value of property remoteUser.
    */
   public void setRemoteUser(String remoteUser) {
      this.remoteUser = remoteUser;
   }

   /**
    * Getter for property remoteUser.
    * 
    * @return Value of property remoteUser.
    */
   public String getRemoteUser() {
      return this.remoteUser;
   }

   /**
    * Reads a proxied servlet request whose path info holds the target host followed by the target
    * path. Returns the target host.
    */
   @SneakyThrows
   public String readFromProxiedServletRequest(HttpServletRequest req) {
      InputStream is = null;
      servletRequest = req;
      is = servletRequest.getInputStream();
      String url = null;

      String targetURL = "/";
      // the remote host will be in our path
      String pathInfo = servletRequest.getPathInfo();
      // A path info shorter than two characters cannot hold a host after the leading '/'.
      if (pathInfo == null || pathInfo.length() < 2) {
         throw new IOException("Invalid Proxy URL format");
      }
      url = pathInfo.substring(1);
      {
         // break the string apart
         int slashLoc = url.indexOf("/");
         if (slashLoc > 0) {
            targetURL = url.substring(slashLoc);
            url = url.substring(0, slashLoc);
         }
         // set our method
         String method = servletRequest.getMethod();
         setMethod(method);

         // get our query string
         String queryString = servletRequest.getQueryString();
         // set it in our bag of bytes
         if (queryString != null && queryString.length() > 0) {
            // Parses the query into parameters before it is appended to the target path below.
            setQueryString(queryString);
            // add the query string to the target path
            if (targetURL != null) {
               if (targetURL.indexOf("?") != -1) {
                  targetURL = targetURL + queryString;
               }
               else {
                  targetURL = targetURL + "?" + queryString;
               }
            }
         }
         setRequestURI(targetURL);
         setVersion(servletRequest.getProtocol());
         setSecure(servletRequest.getScheme().equalsIgnoreCase("https"));

         receiveTransmissionHeaders(servletRequest);
         // now remove the host and set as the target server
         removeHeader("host");
         // The incoming Host header names this server, so it is replaced by the host taken from
         // the path.
         setHeader(new HttpHeader("host", url));

         // see if we need to receive content
         if (servletRequest.getContentLength() > 0) {
            // The body is read only when the servlet reports a positive length; an unknown length
            // of -1 leaves the content unset.
            receiveContent(is);
         }
      }
      return url;

   }

   /**
    * Reads a HTTP request from the specified input stream
    * 
    * @throws IOException
    */
   public void readFromStream(InputStream inStream) throws IOException {
      readFromStream(inStream, true);
   }

   /**
    * A first byte of 'G', 'P', 'C', 'D', 'H', 'O' or 'T' starts a textual method such as GET,
    * POST, PUT, CONNECT, DELETE, HEAD, OPTIONS or TRACE; any other byte is looked up as a codebook
    * id. An empty stream throws IOException.
    */
   public void readFromStream(InputStream inStream, boolean readContent) throws IOException {
      PushbackInputStream pushBackStream = new PushbackInputStream(inStream);
      int firstChar = pushBackStream.read();
      if (firstChar != -1) {
         if (firstChar == 'G' || firstChar == 'P' || firstChar == 'C' || firstChar == 'D'
             || firstChar == 'H' || firstChar == 'O' || firstChar == 'T') {
            // Puts the byte back so receiveTransmission reads the complete request line.
            pushBackStream.unread(firstChar);
            receiveTransmission(pushBackStream, readContent);

            if (getHeader("x-rim-trust-all") != null) {
               this.trustAll = true;
            }
         }
         else {
            // this is binary so try to use a codebook
            Codebook my_codebook = CodebookCache.getInstance().getCodebook(firstChar);
            if (my_codebook != null) {

               MessageLineCoder headerCodec = my_codebook.getMessageLineCoder();
               HeaderCoder encodingAlgorithm = my_codebook.getHeaderCoder();

               // read startline

               StringBuffer sbHeaderLine = new StringBuffer();

               // In the binary form the first byte is only the codebook id and is not put back, so
               // decoding starts at the encoded request line.
               headerCodec.decodeRequestLine(pushBackStream, sbHeaderLine);

               // parse parts
               String[] headerLineParts = parseTransmissionLine(sbHeaderLine.toString());

               setMethod(headerLineParts[0]);
               setRequestURI(headerLineParts[1]);
               setVersion(headerLineParts[2]);

               StringBuffer name;
               StringBuffer value;

               while (true) {
                  name = new StringBuffer();
                  value = new StringBuffer();

                  encodingAlgorithm.decodeHeader(inStream, name, value);

                  // A decoded header with an empty name marks the end of the header block.
                  if (name.length() > 0) {
                     HttpHeader httpHeader = new HttpHeader(name.toString(), value.toString());

                     // The exclusion list is stored separately instead of as a header; tokens are
                     // split on commas without trimming, and a later occurrence replaces an
                     // earlier list.
                     if (httpHeader.getName().equalsIgnoreCase("X-RIM-Exclude-Headers")) {
                        this.excludeHeaders = new HashSet();

                        StringTokenizer st = new StringTokenizer(httpHeader.getValue(), ",");
                        while (st.hasMoreTokens()) {
                           this.excludeHeaders.add(st.nextToken());
                        }
                     }
                     else {
                        addHeader(httpHeader);
                     }
                  }
                  else {
                     break;
                  }
               }

               if (readContent) {
                  // The binary form has no framing of its own, so the body length comes only from
                  // the Content-Length header; readFully throws EOFException if the stream ends
                  // first.
                  int len = getContentLength();

                  if (len > 0) {
                     byte[] contentBuffer = new byte[getContentLength()];
                     DataInputStream din = new DataInputStream(pushBackStream);
                     din.readFully(contentBuffer);
                     setContent(contentBuffer);
                  }
               }
               if (getHeader("x-rim-trust-all") != null) {
                  this.trustAll = true;
               }

               return;
            }

            // No codebook matched, so the byte is put back and the data is parsed as a textual
            // request after all.
            pushBackStream.unread(firstChar);
            receiveTransmission(pushBackStream, readContent);
            if (getHeader("x-rim-trust-all") != null) {
               this.trustAll = true;
            }
         }
      }
      else {
         throw new IOException("Request stream is closed");
      }
   }

   /**
    * Delegates to HttpTransmission's sendTransmission for the given stream.
    */
   public void writeToStream(OutputStream outStream) throws IOException {
      sendTransmission(outStream);
   }

   /**
    * Copy constructor
    */
   public HttpRequest(HttpRequest copyFrom) {
      super();
      copyFrom(copyFrom);
   }

   /**
    * Copy method
    */
   public void copyFrom(HttpRequest copyFrom) {
      try {
         if (copyFrom != null) {
            // Only headers, attributes and parameters are copied; the servlet request, remote
            // user, secure flag, trust flag and exclusion set keep this object's values.
            // Vector.clone is shallow, so both requests share the same HttpParameter objects. A
            // null source changes nothing.
            this.headers = (Attributes) copyFrom.headers.clone();
            this.attributes = (Attributes) copyFrom.attributes.clone();
            this.parameters = (Vector) copyFrom.parameters.clone();
         }
      } catch (CloneNotSupportedException cnsE) {
      }
   }

   /**
    * Retrieves the transmission method from this web transmission request header line. E.g. GET,
    * POST.
    */
   public String getMethod() {
      return this.attributes.getAttributeAsString("TranMethod");
   }

   /**
    * Retrieves the query string from this web transmission request header line. This is the query
    * string part of the URI.
    */
   public String getQueryString() {
      return this.attributes.getAttributeAsString("TranRequestQueryString");
   }

   /**
    * Sets the query string for this request and parses it into parameters.
    */
   public void setQueryString(String queryString) {
      this.attributes.setAttribute("TranRequestQueryString", queryString);
      parseForParameters(queryString);
   }

   /**
    * Retrieves the remote host from the Host header of this request. This is typically
    * the web server this request will be submitted to.
    */
   public String getRemoteHost() {
      HttpHeader header = getHeader("Host");
      if (header == null) {
         return null;
      }
      else {
         return header.getValue();
      }
   }

   /**
    * Retrieves the request URI from this web transmission request header line.
    */
   public String getRequestURI() {
      return this.attributes.getAttributeAsString("TranRequestURI");
   }

   /**
    * Returns the transmission line for this request.
    */
   @Override
   public String getTransmissionLine() {
      // Returns null unless method, request URI and version are all set.
      String transmissionLine = null;

      String method = getMethod();
      String requestURI = getRequestURI();
      String version = getVersion();
      if (method != null && requestURI != null && version != null) {
         transmissionLine = getTransmissionLine(method, requestURI, version);
      }
      return transmissionLine;
   }

   /**
    * Returns the URL for this request. If the request URI is absolute it is used directly,
    * otherwise the URL is built from the Host header and the request URI.
    */
   public URL getURL() throws IOException {
      if (!isValid()) throw new IOException(" " + SharedLogger.getResource("INVALID_HTTPREQUEST") + " ");
      else {
         URL url = null;
         String requestURI = getRequestURI();
         if (requestURI != null && requestURI.length() > 0) {
            // check for req being absolute for proxies
            try {
               // Any parse failure here is ignored so that a relative URI falls through to the
               // Host-based build.
               URI absoluteURI = new URI(requestURI);
               if (absoluteURI != null && absoluteURI.isAbsolute()) {
                  return absoluteURI.toURL();
               }
            } catch (Throwable t) {
            }
         }
         HttpHeader hostHeader = getHeader("Host");
         if (hostHeader != null) {
            String hostName = hostHeader.getValue();
            if (hostName.length() == 0) {
               url = new URL(requestURI);
            }
            else {
               StringTokenizer tokenizer = new StringTokenizer(hostName, ":");
               // Host header has host name.
               hostName = tokenizer.nextToken();
               if (tokenizer.hasMoreTokens()) {
                  // Host header has port number as well. We use the number directly.
                  String port = tokenizer.nextToken();
                  if (secure) {
                     url = new URL(
                         "https",
                         hostName,
                         Integer.parseInt(port),
                         requestURI);
                  }
                  else {
                     url = new URL("http", hostName, Integer.parseInt(port), requestURI);
                  }
               }
               else {
                  // No port given. Use default port instead.
                  if (secure) {
                     url = new URL("https", hostName, requestURI);
                  }
                  else {
                     url = new URL("http", hostName, requestURI);
                  }
               }
            }
         }
         else {
            url = new URL(requestURI);
         }
         return url;
      }
   }

   /**
    * Is the HTTP request message valid?
    */
   @Override
   public boolean isValid() {
      return (getVersion() != null && getMethod() != null && getRequestURI() != null);
   }

   private void parseForParameters(String queryString) {
      // Splits on both '&' and ';'; for "a=1&b;c=2" parameters a and c are kept, and "b" is
      // skipped because it has no '='.
      StringTokenizer tokenizer = new StringTokenizer(queryString, "&;");
      while (tokenizer.hasMoreTokens()) {
         try {
            HttpParameter param = new HttpParameter(tokenizer.nextToken());
            setParameter(param);
         }
         catch (HttpParameterException e) {
            // Bad parameter, skip it
         }
      }
   }

   /**
    * Receive the transmission line of this transmission class.
    * 
    * @param inStream
    * @return String[]
    * @throws java.io.IOException
    */
   @Override
   protected String[] receiveTransmissionLine(InputStream inStream) throws IOException {
      // Reads exactly one line from the stream and splits it into method, URI and version.
      return parseTransmissionLine(ProtocolUtilities.receiveLine(inStream));
   }

   /**
    * Parses the transmission line
    */
   public String[] parseTransmissionLine(String inStr) {
      // Every slot starts as "UNKNOWEN", so callers always get three non-null parts. "GET" gives
      // {GET, "/", UNKNOWEN}, "GET HTTP/1.0" gives {GET, "/", HTTP/1.0}, and tokens after the
      // third are ignored.
      String[] parts = new String[3];
      parts[0] = "UNKNOWEN";
      parts[1] = "UNKNOWEN";
      parts[2] = "UNKNOWEN";
      if (inStr == null || inStr.length() == 0) {
         return parts;
      }

      StringTokenizer tokenizer = new StringTokenizer(inStr);

      switch (tokenizer.countTokens()) {
         case 0:
            break;
         case 1:
            parts[0] = tokenizer.nextToken().trim();
            parts[1] = "/";
            break;
         case 2:
            parts[0] = tokenizer.nextToken().trim();
            parts[1] = "/";
            parts[2] = tokenizer.nextToken().trim();
            break;
         default:
            parts[0] = tokenizer.nextToken().trim();
            parts[1] = tokenizer.nextToken().trim();
            parts[2] = tokenizer.nextToken().trim();
      }

      return parts;
   }

   @Override
   public void sendTransmission(DataOutputStream outStream) throws IOException {
      if (isValid()) {
         outStream.write(getMethod().getBytes());
         outStream.write(' ');
         outStream.write(getRequestURI().getBytes());
         outStream.write(' ');
         outStream.write(getVersion().getBytes());
         outStream.writeBytes("\r\n");

         Enumeration headers = getHeaders();
         boolean hasProfile = false;
         // The device storage lookup runs only when no "profile" header exists, so in that case
         // receivedDeviceId stays false and x-rim headers are filtered even if "x-rim-deviceid" is
         // present.
         if (getHeader("profile") != null) {
            hasProfile = true;
         }

         boolean receivedDeviceId = false;
         if (!hasProfile) {
            HttpHeader deviceIdHeader = getHeader("x-rim-deviceid");
            if (deviceIdHeader != null) {
               receivedDeviceId = true;
               DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(deviceIdHeader
                   .getValueAsString());
               if (deviceStorage != null) {
                  // A stored "DeviceProfile" record with data counts as having a profile; the flag
                  // is passed to each header's writeToStream.
                  DeviceStorageRecord deviceProfileRecord = deviceStorage.get("DeviceProfile");
                  if (deviceProfileRecord != null && deviceProfileRecord.getData() != null) {
                     hasProfile = true;
                  }
               }
            }
         }

         while (headers.hasMoreElements()) {
            HttpHeader header = (HttpHeader) headers.nextElement();

            // x-rim headers are only sent if they are encoding headers or a device id was received
            String headerName = header.getName().toLowerCase();
            // Example: with "x-rim-deviceid" received, every x-rim header is sent; without it,
            // only "x-rim-original-encoding" and "x-rim-proxy-encoding" are sent and other x-rim
            // headers are dropped.
            if ((!headerName.startsWith("x-rim") || encodingHeaders.contains(headerName))
                || (receivedDeviceId == true)) {
               // Headers sharing a name are chained through getNextHeader, and each link is
               // written on its own line.
               do {
                  header.writeToStream(outStream, hasProfile);
                  outStream.writeBytes("\r\n");
                  header = header.getNextHeader();
               } while (header != null);
            }
         }

         // The empty line ends the header block before any body.
         outStream.writeBytes("\r\n");

         if (hasContent()) {
            outStream.write(getContent());
         }
         outStream.flush();
      }
   }

   /**
    * Sets the method for this web transmission request header line. Should be a HTTP method E.g.
    * GET, POST.
    */
   public void setMethod(String method) {
      this.attributes.setAttribute("TranMethod", method);
   }

   /**
    * Sets the request URI for this web transmission request header line.
    */
   public void setRequestURI(String requestURI) {
      // The trimmed URI is encoded, and the change is logged by comparing with the untrimmed
      // input. An empty result becomes "/" and a bare query such as "?a=1" becomes "/?a=1".
      // Parameters are parsed only when something follows the '?', so "/p?" gives none. A null URI
      // stores "/".
      if (requestURI != null) {
         URIEncoder encoder = new URIEncoder();
         String encoded = encoder.encode(requestURI.trim());
         if (!requestURI.equals(encoded)) {
            SharedLogger.log(LogService.LEVEL_DEBUG, requestURI + SharedLogger.getResource("CONVERTED_TO")
                + encoded);
         }
         requestURI = encoded;

         if (requestURI.length() == 0) {
            requestURI = "/";
         }
         else if (requestURI.charAt(0) == '?') {
            requestURI = '/' + requestURI;
         }
         this.attributes.setAttribute("TranRequestURI", requestURI);
         // see if we had a query string
         int questionMarkIndex = requestURI.indexOf('?');
         if (questionMarkIndex != -1
             && questionMarkIndex < (requestURI.length() - 1)) {
            setQueryString(requestURI.substring(questionMarkIndex + 1));
         }
      }
      else {
         this.attributes.setAttribute("TranRequestURI", "/");
      }
   }

   /**
    * Creates and sets this transmission request header line.
    * 
    * @param parts
    *           a string array containing 3 parts of this transmission line in order,
    *           parts[0]=method, parts[1]=requestURI, parts[2]=version
    */
   @Override
   public void setTransmissionLine(String[] parts) {
      // Empty third part means the line had no URI: parts[1] is then the version and the URI
      // becomes "/" through setRequestURI("").
      setMethod(parts[0]);
      if (parts[2].length() > 0) {
         setRequestURI(parts[1]);
         setVersion(parts[2]);
      }
      else {
         setRequestURI("");
         setVersion(parts[1]);
      }
   }

   public boolean getInstanceCertTrustAll() {
      return this.trustAll;
   }

   public void setInstanceCertTrustAll(boolean trustAll) {
      this.trustAll = trustAll;
   }

   /**
    * Returns null unless the binary path read an "X-RIM-Exclude-Headers" header.
    */
   public HashSet getExcludeFields() {
      return this.excludeHeaders;
   }

}
