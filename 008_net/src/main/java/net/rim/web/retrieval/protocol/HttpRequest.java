/*
 * Models an HTTP request whose method, request URI, version and query string are stored as named
 * entries in the inherited attributes store, with headers in headers and parsed query pairs in
 * parameters. A request can be filled from a raw stream, from a servlet request, or from a servlet
 * request whose path info names the target host. A raw stream is read as plain text unless its
 * first byte is not the first letter of a usual method and a codebook is registered for that byte.
 * setRequestURI also sets the query string and parameters, so setting the URI last overrides
 * earlier query state. isValid gates both getURL and sendTransmission, so method, URI and version
 * must all be set before either is used.
 */
package net.rim.web.retrieval.protocol;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import net.rim.ippp.http.headers.CodebookRegistry;
import net.rim.ippp.http.headers.HeaderCodec;
import net.rim.ippp.http.headers.HttpCodebook;
import net.rim.ippp.http.headers.MessageLineCodec;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.utilities.attributes.AttributeNotFoundException;
import net.rim.web.utilities.attributes.Attributes;

/**
 * This class provides the ability to read/write/modify http/1.0 and http/1.1 requests
 * */

public class HttpRequest extends HttpTransmission {
  /**
   * Public flag that is only read and written through its getter and setter; nothing else in this
   * class consults it.
   */
  public boolean instanceCertTrustAll = false;
  
  /**
   * Names listed by an X-RIM-Exclude-Headers header in a codebook-encoded request; stays null
   * unless such a header arrives, so callers of getExcludeFields must handle null.
   */
  private HashSet excludeFields;
   /**
    * Set by the servlet constructor and by readFromProxiedServletRequest; stays null for requests
    * read from streams or sockets.
    */
   private HttpServletRequest servletRequest = null;
   private int defaultLimit = -1;
   private String remoteUser = "";
   /**
    * Lowercase x-rim header names that sendTransmission forwards even when other x-rim headers are
    * dropped.
    */
   private static final HashSet forwardedRimHeaders = new HashSet();
   
   static {
      forwardedRimHeaders.add("x-rim-original-encoding");
      forwardedRimHeaders.add("x-rim-proxy-encoding");
   }
   
   /**
    * Constructor for the HttpRequest object
    */
   public HttpRequest() {
   }


   /**
    * Constructor for the HttpRequest object
    *
    * @param in InputStream to read the request from
    * @exception IOException if an error occurs
    */
   public HttpRequest(InputStream in) throws IOException {
      this();
      // Parsing happens during construction, so any IOException from reading the stream comes out
      // of the constructor.
      readFromStream(in);
   }


   /**
    * Constructor for the HttpRequest object
    *
    * @param s open socket
    * @exception IOException if an error occurs
    */
   public HttpRequest(Socket s) throws IOException {
         this(new BufferedInputStream(s.getInputStream()));
   }
  
  /**
   * Constructor for the HttpRequest object
   *
   * @param servletRequest HTTP servlet request object
   * @exception IOException if an error occurs
   */
  public HttpRequest(HttpServletRequest servletRequest) throws IOException {
     // Delegates with a limit of -1; what that limit means is decided by receiveContent.
     this(servletRequest, -1);
  }
  
  /**
   * Constructor for the HttpRequest object
   *
   * @param servletRequest HTTP servlet request object
   * @param limit limits the size of the request
   * @exception IOException if an error occurs
   */
  public HttpRequest( HttpServletRequest servletRequest, int limit) throws IOException {
    this.servletRequest = servletRequest;
    
    // The returned stream is discarded here; it is fetched again when the body is read at the end
    // of this constructor.
    servletRequest.getInputStream();
    setRemoteUser(servletRequest.getRemoteUser());
    setMethod(servletRequest.getMethod());
   
    String uri = servletRequest.getRequestURI();
    String queryString = servletRequest.getQueryString();
    
    // The servlet URI excludes the query string, so it is re-appended: "/a" with "x=1" becomes
    // "/a?x=1", which setRequestURI then splits to set the query string and parameters.
    if(queryString!=null)
    {
      uri = uri + "?" + queryString;
    }
    
    setRequestURI(uri);
    
    setVersion(servletRequest.getProtocol());
    receiveTransmissionHeaders(servletRequest);
    receiveContent(new BufferedInputStream(servletRequest.getInputStream()), limit);
  }
  
  /** 
   * Returns the servlet request
   * @return Servlet Request
   */
  public HttpServletRequest getServletRequest(){
     return servletRequest;
  }

  /** set user of record */
  public void setRemoteUser(String user) {
     this.remoteUser = user;
  }

  /** get user of record */
  public String getRemoteUser() {
     return this.remoteUser;
  }
   /**
    *
    * reads the input stream into this request object
    *
    * @param servletRequest servletRequest object to be read
    * @return the host part taken from the path info
    * @exception IOException if an error occurs
    */
   public String readFromProxiedServletRequest(HttpServletRequest servletRequest) throws IOException {
      this.servletRequest = servletRequest;
      ServletInputStream in = servletRequest.getInputStream();
      String proxy = null;
      String newReqURI = "/";
     
      // Path info carries the target host first and then the path: "/example.com/a/b" gives host
      // "example.com" and request URI "/a/b", while "/example.com" alone leaves the URI as "/".
      String pathInfo = servletRequest.getPathInfo();
     
      // At least the leading slash and one host character are required.
      if (pathInfo == null || pathInfo.length() < 2)
         throw new IOException("Invalid Proxy URL format");

      String pathInfoWithoutSlash = pathInfo.substring(1);
      int index = pathInfoWithoutSlash.indexOf("/");

      // An index of 0 means path info began with two slashes; then nothing is split off, so "//x"
      // yields host "/x" and URI "/".
      if (index > 0) {
         newReqURI = pathInfoWithoutSlash.substring(index);
         pathInfoWithoutSlash = pathInfoWithoutSlash.substring(0,index);
      }

      proxy = pathInfoWithoutSlash;
      setMethod(servletRequest.getMethod());
      
      String queryString = servletRequest.getQueryString();

      // An empty query string is treated like none: no query attribute is set and nothing is
      // appended.
      if (queryString != null && queryString.length() > 0) {
         setQueryString(queryString);

         if (newReqURI != null) {
            // If the path already contains '?', the query is appended with no separator.
            if (newReqURI.indexOf("?") != -1)
               newReqURI += queryString;
            else
               newReqURI += "?" + queryString;
         }
      }
     
      setRequestURI(newReqURI);
      setVersion(servletRequest.getProtocol());
      receiveTransmissionHeaders(servletRequest);
      // The client's Host header names this server, so it is replaced by the host taken from path
      // info.
      removeHeader("host");
      setHeader(new HttpHeader("host", proxy));
      
      // The body is read only when the servlet reports a positive length; an unknown length (-1)
      // or zero leaves the request without content.
      if (servletRequest.getContentLength() > 0)
         receiveContent(in);

      return proxy;
   }


   /**
    * reads the input stream into this request object
    *
    * @param in InputStream object to be read
    * @exception IOException if an error occurs
    */
   public void readFromStream(InputStream in) throws IOException {
      // Pushback lets the first byte be inspected and then returned to the stream for the
      // plain-text parser.
      PushbackInputStream pin = new PushbackInputStream(in);
      int firstByte = pin.read();

      // if it does not start like an HTTP method, try a codebook encoded request
      if (firstByte != 'G' && firstByte != 'P' &&
              firstByte != 'C' && firstByte != 'D' &&
              firstByte != 'H' && firstByte != 'O' &&
              firstByte != 'T') {
         // The first byte selects a codebook; when the registry has none for it, control falls
         // through to plain-text parsing.
         HttpCodebook out = CodebookRegistry.getInstance().getCodebook(firstByte);
         
         if (out != null) {
            MessageLineCodec messageLineCodec = out.getMessageLineCodec();
            HeaderCodec headerCodec = out.getHeaderCodec();
            StringBuffer line = new StringBuffer();
            
            // The encoded message line is decoded into text and split by parseTransmissionLine
            // into method, URI and version.
            messageLineCodec.read(pin, line);
            
            String[] arr = parseTransmissionLine(line.toString());
            
            setMethod(arr[0]);
            setRequestURI(arr[1]);
            setVersion(arr[2]);
            
            // now read the headers
            while (true) {
               StringBuffer name = new StringBuffer();
               StringBuffer value = new StringBuffer();
               headerCodec.readHeader(in, name, value);
               
               // A header with an empty name or empty value marks the end of the header block and
               // ends the loop.
               if (name.length() > 0 && value.length() > 0) {
                  HttpHeader header = new HttpHeader(name.toString(), value.toString());

                  // The exclude list is never stored as a header; its comma-separated names
                  // replace any earlier set, and tokens are not trimmed, so "a, b" stores " b".
                  if (header.getName().equalsIgnoreCase("X-RIM-Exclude-Headers")) {
                     this.excludeFields = new HashSet();
                     StringTokenizer st = new StringTokenizer(header.getValue(), ",");

                     while (st.hasMoreTokens())
                        this.excludeFields.add(st.nextToken());
                  } else
                    setHeader(header);
               } else {
                  break;
               }
            }
            
            // now get binary body if any
            if (this.getContentLength() > 0) {
               // Body size comes from the Content-Length header just read; readFully throws
               // EOFException if the stream ends before that many bytes.
               byte[] body = new byte[this.getContentLength()];
               (new DataInputStream(pin)).readFully(body);
               setContent(body);
            }
            // Returning here keeps the plain-text parser from reading the stream a second time.
            return;
         }
      }
     
      // At end of stream -1 is not pushed back, since unread(-1) would insert a 0xFF byte; the
      // empty stream stays empty for receiveTransmission.
      if (firstByte != -1)
         pin.unread(firstByte);
      receiveTransmission(pin);
   }

   /**
    * write the request object out to a stream
    *
    * @param out Output stream to write request to
    * @exception IOException if an error occurs
    */
   public void writeToStream(OutputStream out) throws IOException {
      sendTransmission(out);
   }


   /**
    * Constructor for the HttpRequest object
    *
    * @param request request to copy
    */
   public HttpRequest(HttpRequest request) {
      // Only headers, attributes and parameters are copied; servletRequest, remoteUser,
      // excludeFields and the trust flag keep their defaults.
      copyFrom(request);
   }


   /**
    * Sets this request from an existing request by cloning its headers, attributes and parameters
    *
    * @param request The request to copy
    */
      public void copyFrom(HttpRequest request) {
         // A null source copies nothing; if a clone fails, the exception is ignored and fields
         // already assigned stay.
         try {
            if (request != null) {
               this.headers = (Attributes) request.headers.clone();
               this.attributes = (Attributes) request.attributes.clone();
               this.parameters = (Vector) request.parameters.clone();
            }
         } catch (CloneNotSupportedException e) {
         }
      }


   /**
    * Gets the method attribute of the HttpRequest object
    *
    * @return The method value
    */
   public String getMethod() {
      try {
         // A missing method yields null, which isValid and getTransmissionLine depend on.
         return this.attributes.getAttributeAsString("TranMethod");
      } catch (AttributeNotFoundException e) {
         return null;
      }
   }


   /**
    * Gets the query string attribute of the HttpRequest object
    *
    * @return The query string value
    */
   public String getQueryString() {
      try {
         return this.attributes.getAttributeAsString("TranRequestQueryString");
      } catch (AttributeNotFoundException e) {
         return null;
      }
   }


   /**
    * Sets the query string and parses it for parameters
    *
    * @param queryString The new QueryString value
    */
   public void setQueryString(String queryString) {
      // Storing the query string also parses it into parameters.
      this.attributes.setAttribute("TranRequestQueryString", queryString);
      // and parse this request
      parseForParameters(queryString);
   }


   /**
    * Gets the remoteHost attribute of the HttpRequest object
    *
    * @return The remoteHost value
    */
   public String getRemoteHost() {
      // Returns the raw Host value, port included, e.g. "example.com:8080".
      HttpHeader hostHeader = this.getHeader("Host");
      
      if (hostHeader == null) {
         return null;
      }
      
      return hostHeader.getValue();
   }


   /**
    * Gets the requestURI attribute of the HttpRequest object
    *
    * @return The requestURI value
    */
   public String getRequestURI() {
      try {
         return this.attributes.getAttributeAsString("TranRequestURI");
      } catch (AttributeNotFoundException e) {
         return null;
      }
   }



   /**
    * This method combines the internal header info (e.g. method, requestURI, and version) into a
    * request line.
    *
    * @return The transmissionLine value, or null if a part is missing
    */


   @Override
   public String getTransmissionLine() {
      String out = null;
      String method = this.getMethod();
      String requestURI = this.getRequestURI();
      String version = this.getVersion();

      // Returns null when any part is missing.
      if (method != null && requestURI != null && version != null) {
         out = this.getTransmissionLine(method, requestURI, version);
      }

      return out;
   }


   /**
    * Gets the uRL of the HttpRequest object
    *
    * @return The uRL value
    * @exception IOException if an error occurs
    */
   public URL getURL() throws IOException {
      return getURL(false);
   }


   /**
    * Gets the uRL attribute of the HttpRequest object
    *
    * @param useSSL true to build an https URL
    * @return The uRL value
    * @exception IOException if an error occurs
    */
      public URL getURL(boolean useSSL) throws IOException {
         if (this.isValid()) {
            
            String requestURI = this.getRequestURI();
            
            if (requestURI!= null && requestURI.length()> 0) {
               try {
                  java.net.URI uri = new java.net.URI(requestURI);
                  if (uri != null && uri.isAbsolute()) {
                     return uri.toURL();
                  }
               } catch (Throwable t) {
                  // not usable as an absolute URI; build the URL from the Host header
               }
            }
            
            HttpHeader hostHeader = this.getHeader("Host");
            
            if (hostHeader != null) {
               String host = hostHeader.getValue();
               
               if (host.length() != 0) {
                  StringTokenizer st = new StringTokenizer(host, ":");
                  String h = st.nextToken();
                  
                  if (st.hasMoreTokens()) {
                     String strPort = st.nextToken();
                     
                     if (useSSL) {
                        return new URL("https", h, Integer.parseInt(strPort), requestURI);
                     } else {
                        return new URL("http", h, Integer.parseInt(strPort), requestURI);
                     }
                  } else {
                     // Without a port the URL carries no explicit port.
                     if (useSSL)
                        return new URL("https", h, requestURI);
                     else
                        return new URL("http", h, requestURI);
                  }
               } else {
                  // With no usable host the URI must be absolute by itself; a relative one such as
                  // "/a" makes the URL constructor throw MalformedURLException, which is an
                  // IOException.
                  return new URL(requestURI);
               }
            } else {
               return new URL(requestURI);
            }
         } else {
            // Message text comes from the SharedLogger resource, padded with a space on each side.
            throw new java.io.IOException(" " + SharedLogger.getResource("INVALID_HTTPREQUEST") + " ");
         }
      }


   /**
    * isValid
    *
    * @return True if the HTTP request is valid
    */
   @Override
   public boolean isValid() {
      return (this.getVersion() != null && this.getMethod() != null &&
               this.getRequestURI() != null);
   }


   /**
    * parseForParameters()
    *
    * @param queryString The new QueryString value
    */
      private void parseForParameters(String queryString) {
         // go through the query string and add any parameters
         StringTokenizer st = new StringTokenizer(queryString, "&;");
         
         while (st.hasMoreTokens()) {
            try {
               this.setParameter(new HttpParameter(st.nextToken()));
            } catch (HttpParameterException e) {
               // do nothing, just skip this parameter
            }
         }
      }


   /**
    * this method reads the transmission line from the stream
    *
    * @param in stream containing the transmission line
    * @return The transmissionLine value
    * @exception IOException if an error occurs
    */
   @Override
   public String[] receiveTransmissionLine(InputStream in) throws IOException {
      String line = ProtocolUtilities.receiveLine(in);

      return parseTransmissionLine(line);
   }


   /**
    * this method parse the transmission line from the string
    *
    * @param line transmission line
    * @return The transmissionLine value
    */
   public String[] parseTransmissionLine(String line) {
      // Each slot starts as "UNKNOWEN", so callers always get three non-null strings even for an
      // empty or null line.
      String[] out = new String[3];
      out[0] = (String) "UNKNOWEN";
      out[1] = (String) "UNKNOWEN";
      out[2] = (String) "UNKNOWEN";

      if (line != null && line.length() != 0) {
         StringTokenizer st = new StringTokenizer(line);
         int count = st.countTokens();

         // Token count decides the layout: "GET" gives {"GET","/","UNKNOWEN"}, "GET HTTP/1.0"
         // gives {"GET","/","HTTP/1.0"}, and tokens after the third are ignored; a whitespace-only
         // line has zero tokens and keeps the defaults.
         switch (count) {
            case 0:
            // don't worry, fail silently
            break;
            case 1:
            out[0] = st.nextToken().trim();
            out[1] = "/";
            break;
            case 2:
            out[0] = st.nextToken().trim();
            out[1] = "/";
            out[2] = st.nextToken().trim();
            break;
            default:
            out[0] = st.nextToken().trim();
            out[1] = st.nextToken().trim();
            out[2] = st.nextToken().trim();
         }
      }
      return out;
   }


   /**
    * This method send this Request object out over the stream
    *
    * @param out stream to send this object over
    * @exception IOException if an error occurs
    */
   @Override
   public void sendTransmission(DataOutputStream out) throws IOException {
      // An invalid request writes nothing and raises no error.
      if (this.isValid()) {
         // first send the transmission line
         out.write(getMethod().getBytes());
         out.write(' ');
         out.write(getRequestURI().getBytes());
         out.write(' ');
         out.write(getVersion().getBytes());
         out.writeBytes("\r\n");
         // now get enumerator of all headers and write them out
         Enumeration e = this.getHeaders();
         
         // A profile header turns on ROfC mode, which is passed to every header's writeToStream.
         boolean sendROfC = false;
         
         // check to see if we are adding RegisterOnFly header, if so send ROfC
         // headers
         if (this.getHeader("profile") != null)
           sendROfC = true;

         boolean sendRimHdr = false;
         
         // Storage is consulted only when no profile header is present; sendRimHdr is set by any
         // device id header, whether or not storage holds a record.
         if (! sendROfC) {
            HttpHeader deviceId = this.getHeader("x-rim-deviceid");
            
            if (deviceId != null) {
               sendRimHdr = true;
               // look if there is a ROfC profile exist for this device   

               DeviceStorage rs = DeviceStorage.getDeviceStorageFor(deviceId.getValueAsString());

               if (rs != null) {
                  // now getting the Profile Record to see if a profile is registered
                  DeviceStorageRecord rec = rs.get("DeviceProfile");
                  // A stored DeviceProfile record with data also turns on ROfC mode.
                  if (rec != null && rec.getData() != null) {
                     // Profile exist
                     sendROfC = true;
                  }
               }
            }
         }
         
         while (e.hasMoreElements()) {
           HttpHeader temp = (HttpHeader) e.nextElement();
           String headerName = temp.getName().toLowerCase();
           
           // x-rim headers are dropped unless their lowercased name is in forwardedRimHeaders or a
           // device id header is present.
           if (headerName.startsWith("x-rim") && ! forwardedRimHeaders.contains(headerName) && ! sendRimHdr)
               continue;
           
           // Headers sharing a name are chained through getNextHeader, and each one is written on
           // its own CRLF-terminated line.
           while (temp != null) {
              temp.writeToStream(out, sendROfC);
              out.writeBytes("\r\n");
              temp = temp.getNextHeader();
           }
         }
         // send header trailer
         out.writeBytes("\r\n");
         
         // now include body content if there is any
         if (this.hasContent())
            out.write(this.getContent());
         
         out.flush();
      }
   }


   /**
    * Sets the method attribute of the HttpRequest object
    *
    * @param method The new Method value
    */
   public void setMethod(String method) {
      this.attributes.setAttribute("TranMethod", method);
   }


   /**
    * Sets the requestURI attribute of the HttpRequest object
    *
    * @param uri The new RequestURI value
    */
   public void setRequestURI(String uri) {
      // A null URI becomes "/" without touching the query string; an empty one after trimming also
      // becomes "/", and "?a=1" becomes "/?a=1".
      if (uri != null) {
         uri = uri.trim();
         
         if (uri.length() == 0) {
            uri = "/";
         } else if (uri.charAt(0) == '?') {
            // normalize request uri -- request uri that starts with '?', eg http:///?huh=buh
            uri = '/' + uri;
         }
         
         this.attributes.setAttribute("TranRequestURI", uri);
         
         int qMark = uri.indexOf('?');
         
         // A lone trailing '?', as in "/x?", does not call setQueryString, so any earlier query
         // string and parameters remain.
         if (qMark != -1 && qMark < uri.length() - 1)
            setQueryString(uri.substring(qMark + 1));
      }
      else
         this.attributes.setAttribute("TranRequestURI", "/");
   }


   /**
    * Sets the request line of the request
    *
    * @param tranRequestLine new request line
    */
   @Override
   public void setTransmissionLine(String[] tranRequestLine) {
         // Expects three non-null elements; an empty third element means the second holds the
         // version and the URI becomes "/".
         this.setMethod(tranRequestLine[0]);
         
         if (tranRequestLine[2].length() > 0) {
            this.setRequestURI(tranRequestLine[1]);
            this.setVersion(tranRequestLine[2]);
         } else {
            this.setRequestURI("");
            this.setVersion(tranRequestLine[1]);
         }
      }
   

   public boolean getInstanceCertTrustAll() {
     return instanceCertTrustAll;
   }
   
   public void setInstanceCertTrustAll(boolean value) {
     instanceCertTrustAll = value;
   }
   

   public HashSet getExcludeFields() {
      // Returns the live set, or null when no exclude list was received.
      return excludeFields;
   }
}
