/*
 * Models an HTTP response whose version, status code and phrase are stored in the inherited
 * attributes store. It is read from a stream or socket, optionally headers only, or bound to a
 * servlet response whose output stream becomes deviceOutputStream. Output goes through sendHeaders
 * and then sendContent, each guarded by a sent flag so that repeated calls write once; sendHeaders
 * writes through the servlet API, in a codebook-encoded form, or as plain HTTP text. Setting
 * content decodes gzip or deflate bodies named by Content-Encoding and rewrites the length header
 * to match.
 */
package net.rim.web.retrieval.protocol;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.rim.ippp.http.headers.CodebookRegistry;
import net.rim.ippp.http.headers.HeaderCodec;
import net.rim.ippp.http.headers.HttpCodebook;
import net.rim.shared.SharedLogger;
import net.rim.web.utilities.attributes.AttributeNotFoundException;

/**
 *  This class provides the ability to read/write/modify http/1.0 and http/1.1 responses
 */
public class HttpResponse extends HttpTransmission {
   /**
    * Maps status code strings to phrases from SharedLogger resources; getTransmissionLine uses it
    * when no phrase was set, and codes not listed here, such as "201", give a null phrase.
    */
   private static HashMap statusPhrases = new HashMap();
   /**
    * Destination for sendHeaders and sendContent; set by the servlet constructor,
    * setServletResponse, setDeviceOutputStream or sendTransmission, and while null nothing is
    * written.
    */
   private DataOutputStream deviceOutputStream;
   /**
    * sendHeaders sets this even when it wrote nothing, so a later call never retries.
    */
   private boolean headersSent = false;
   /**
    * Set only when sendContent actually writes; writeTo reads it but never sets it.
    */
   private boolean contentSent = false;
   /**
    * Header names skipped only in codebook-encoded output; filled by setExcludeFields.
    */
   private HashSet excludeFields;
   private HttpServletResponse servletResponse;
   
   /*
    * build the code/phrase mappings for the possible HTTP response phrases
    */
   static {
      statusPhrases.put("100", SharedLogger.getResource("HTTP_STATUS_100"));
      statusPhrases.put("101", SharedLogger.getResource("HTTP_STATUS_101"));
      statusPhrases.put("200", SharedLogger.getResource("HTTP_STATUS_200"));
      statusPhrases.put("202", SharedLogger.getResource("HTTP_STATUS_202"));
      statusPhrases.put("203", SharedLogger.getResource("HTTP_STATUS_203"));
      statusPhrases.put("204", SharedLogger.getResource("HTTP_STATUS_204"));
      statusPhrases.put("205", SharedLogger.getResource("HTTP_STATUS_205"));
      statusPhrases.put("206", SharedLogger.getResource("HTTP_STATUS_206"));
      statusPhrases.put("300", SharedLogger.getResource("HTTP_STATUS_300"));
      statusPhrases.put("301", SharedLogger.getResource("HTTP_STATUS_301"));
      statusPhrases.put("302", SharedLogger.getResource("HTTP_STATUS_302"));
      statusPhrases.put("303", SharedLogger.getResource("HTTP_STATUS_303"));
      statusPhrases.put("304", SharedLogger.getResource("HTTP_STATUS_304"));
      statusPhrases.put("305", SharedLogger.getResource("HTTP_STATUS_305"));
      statusPhrases.put("306", SharedLogger.getResource("HTTP_STATUS_306"));
      statusPhrases.put("307", SharedLogger.getResource("HTTP_STATUS_307"));
      statusPhrases.put("400", SharedLogger.getResource("HTTP_STATUS_400"));
      statusPhrases.put("401", SharedLogger.getResource("HTTP_STATUS_401"));
      statusPhrases.put("402", SharedLogger.getResource("HTTP_STATUS_402"));
      statusPhrases.put("403", SharedLogger.getResource("HTTP_STATUS_403"));
      statusPhrases.put("404", SharedLogger.getResource("HTTP_STATUS_404"));
      statusPhrases.put("405", SharedLogger.getResource("HTTP_STATUS_405"));
      statusPhrases.put("406", SharedLogger.getResource("HTTP_STATUS_406"));
      statusPhrases.put("407", SharedLogger.getResource("HTTP_STATUS_407"));
      statusPhrases.put("408", SharedLogger.getResource("HTTP_STATUS_408"));
      statusPhrases.put("409", SharedLogger.getResource("HTTP_STATUS_409"));
      statusPhrases.put("410", SharedLogger.getResource("HTTP_STATUS_410"));
      statusPhrases.put("411", SharedLogger.getResource("HTTP_STATUS_411"));
      statusPhrases.put("412", SharedLogger.getResource("HTTP_STATUS_412"));
      statusPhrases.put("413", SharedLogger.getResource("HTTP_STATUS_413"));
      statusPhrases.put("414", SharedLogger.getResource("HTTP_STATUS_414"));
      statusPhrases.put("415", SharedLogger.getResource("HTTP_STATUS_415"));
      statusPhrases.put("416", SharedLogger.getResource("HTTP_STATUS_416"));
      statusPhrases.put("417", SharedLogger.getResource("HTTP_STATUS_417"));
      statusPhrases.put("500", SharedLogger.getResource("HTTP_STATUS_500"));
      statusPhrases.put("501", SharedLogger.getResource("HTTP_STATUS_501"));
      statusPhrases.put("502", SharedLogger.getResource("HTTP_STATUS_502"));
      statusPhrases.put("503", SharedLogger.getResource("HTTP_STATUS_503"));
      statusPhrases.put("504", SharedLogger.getResource("HTTP_STATUS_504"));
      statusPhrases.put("505", SharedLogger.getResource("HTTP_STATUS_505"));
   }


   /**
    *  Constructor for the HttpResponse object
    */
   public HttpResponse() {
   }


   /**
    *  Constructor for the HttpResponse object
    *
    *@param  in                 input stream holding a new http response message
    *@exception  IOException    if an error occurs
    */
   public HttpResponse(InputStream in) throws IOException {
      // Defaults to reading headers only.
      this(in, true);
   }


   /**
    *  Constructor for the HttpResponse object
    *
    *@param  in                 input stream to read
    *@param  getHeaderOnly      boolean flag to determine if the
    *               entire response shall be read or only headers
    *@exception  IOException
    */
   public HttpResponse(InputStream in, boolean getHeaderOnly) throws IOException {
      this();
      receiveTransmission(in, getHeaderOnly);
   }


   /**
    *  Constructor for the HttpResponse object
    *
    *@param  s                  open socket
    *@exception  Exception
    */
   public HttpResponse(Socket s) throws Exception {
      this(new BufferedInputStream(s.getInputStream()), true);
   }


   /**
    *  Constructor for the HttpResponse object
    *
    *@param  s                  open socket
    *@param  getHeaderOnly      boolean flag passed on when reading the response
    *@exception  IOException
    */
   public HttpResponse(Socket s, boolean getHeaderOnly) throws IOException {
      this(new BufferedInputStream(s.getInputStream()), getHeaderOnly);
   }


   /**
    *  Constructor for the HttpResponse object
    *
    *@param  sr               servlet response object
    */
   public HttpResponse(HttpServletResponse sr) {
      this.servletResponse = sr;

      if (servletResponse != null) {
         try {
            // An IOException here is ignored and leaves deviceOutputStream null, so later sends
            // write nothing.
            setDeviceOutputStream(new DataOutputStream(servletResponse.getOutputStream()));
         } catch (IOException e) {
         }
      }
   }


   /**
    *  Constructor for the HttpResponse object
    *
    *@param  sndr           response to copy
    */
   public HttpResponse(HttpResponse sndr) {
      copyFrom(sndr);
   }


   /**
    *  Sets the response from an existing response. Note: this method performs
    *  a shallow copy
    *
    *@param  p                          The response to copy
    */
    public void copyFrom(HttpResponse p) {
         // The copy shares headers, attributes and parameters with the source, so a change in one
         // shows in the other; the stream, sent flags and servlet response are not copied.
         if (p != null) {
            this.headers = p.headers;
            this.attributes = p.attributes;
            this.parameters = p.parameters;
         }
      }


   /**
    *  write this response object into an HTTP servlet response object, if
    *  this is used as a server-side response object
    *
    *@param  p                  response to be used by server/client
    *@exception  IOException
    */
   public void writeTo(HttpServletResponse p) throws IOException {
      ServletOutputStream out = p.getOutputStream();
      
      // writeTo never sets headersSent or contentSent, so calling it twice writes the body twice.
      if (!this.headersSent) {
         // first write response to request line
         p.setStatus(this.getStatusAsInt());
         // now get enumerator of all headers and write them out
         Enumeration e = this.getHeaders();
         
         while (e.hasMoreElements()) {
            HttpHeader temp = (HttpHeader) e.nextElement();

            // The first header of a chain replaces any servlet value and the rest are added,
            // keeping all same-name values.
            p.setHeader(temp.getName(), temp.getValue());
            for (temp = temp.getNextHeader(); temp != null; temp = temp.getNextHeader()) {
               p.addHeader(temp.getName(), temp.getValue());
            }
         }
      }
      
      if (!this.contentSent) {
         // now include body content if there is any
         if (this.getContent() != null) {
            out.write(this.getContent());
         }
      }
      
      out.flush();
   }


   /**
    *  Sets the content and decompresses it if a content encoding is set
    *
    *@param  contentArray  the new content
    */
    @Override
    public void setContent(byte[] contentArray) {
         super.setContent(contentArray);
         
         try {
            // Decoding happens whenever content is set; if it fails, the compressed bytes and the
            // headers stay unchanged.
            decompressContent();
         } catch (IOException e) {
         }
      }


   /**
    * perform gzip/deflate decompression of the content as given by the
    * Content-Encoding header
    * 
    * @exception IOException
    */
      public void decompressContent() throws IOException {
         HttpHeader contEncodingHeader = getHeader("Content-Encoding");

         if (contEncodingHeader != null) {
            // The match is trimmed and case-insensitive, and only exactly "gzip" or "deflate" is
            // decoded; values such as "br" or "gzip, deflate" return without change.
            String encoding = contEncodingHeader.getValue().trim().toLowerCase();
            InputStream compressedStream;
            byte[] ciphertext = super.getContent();

            if (encoding.equals("gzip")) {
               compressedStream =
                  new BufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(ciphertext)));
            } else if(encoding.equals("deflate")) {
               compressedStream =
                  new BufferedInputStream(new InflaterInputStream(new ByteArrayInputStream(ciphertext)));
            } else {
               // nothing to do
               return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length = 0;

            // Reads in 8192-byte chunks until the decoder reports end of data.
            while ((length = compressedStream.read(buffer)) != -1)
               baos.write(buffer, 0, length);

            byte[] plaintext = baos.toByteArray();
            super.setContent(plaintext);
            // Content-Length is rewritten to the decoded size, e.g. 300 compressed bytes inflating
            // to 1200 give "1200"; removing Content-Encoding makes a second call return without
            // change.
            setHeader(new HttpHeader("Content-Length", Integer.toString(plaintext.length)));
            removeHeader("Content-Encoding");
         }
      }



   /**
    *  Gets the status code for this response
    *
    *@return    The statusCode (e.g., 200 (OK) or 304 (UNMODIFIED))
    */
   public String getStatus() {
      try {
         return this.attributes.getAttributeAsString("TranStatus");
      } catch (AttributeNotFoundException e) {
         return null;
      }
   }


   /**
    *  Gets the statusAsInt attribute of the HttpResponse object
    *
    *@return    The statusAsInt value
    */
   public int getStatusAsInt() {
      if (this.getStatus() != null) {
         // A non-numeric status makes parseInt throw NumberFormatException.
         return Integer.parseInt(this.getStatus());
      }
      return -1;
   }


   /**
    *  Gets the status phrase associated with the status code
    *
    *@return    The statusPhrase (e.g., "OK", "Not Modified", etc.)
    */
   public String getStatusPhrase() {
      try {
         return this.attributes.getAttributeAsString("TranStatusPhrase");
      } catch (AttributeNotFoundException e) {
         return null;
      }
   }


   /**
    *  This method combines the attributes with known meaning into a transmission line according to the protocol guidelines
    * @return The transmissionLine value
    */
   
   @Override
   public String getTransmissionLine() {
      String out = "";
      String version = this.getVersion();
      String status = this.getStatus();
      String statusPhrase = this.getStatusPhrase();

      // Returns an empty string, not null, when version or status is missing; a table miss passes
      // a null phrase on.
      if (version != null && status != null) {
         out = this.getTransmissionLine(version, status, (statusPhrase != null? statusPhrase: (String) statusPhrases.get(status)));
      }
      
      return out;
   }


   /**
    * isValid()
    * 
    * @return Returns true, if response object is in valid state
    */
   @Override
   public boolean isValid() {
      return (this.getVersion() != null && this.getStatus() != null);
   }


   /**
    * reads response line into a string array
    * 
    * @param in input stream to read from
    * @return StringArray containing version, status, and phrase from response line
    * @exception IOException if an error occurs
    */
   @Override
   public String[] receiveTransmissionLine(InputStream in) throws IOException {
      String[] output = new String[3];
      String line = ProtocolUtilities.receiveLine(in);

      // the third field takes the rest of the line as the status phrase
      if (line != null && line.length() != 0) {
         StringTokenizer st = new StringTokenizer(line);
         for (int i = 0; st.hasMoreTokens(); i++) {
            String eachSpace = null;

            // nextToken("") switches to no delimiters, so the third token is the rest of the line:
            // "HTTP/1.1 404 Not Found" gives {"HTTP/1.1","404","Not Found"}, and trim drops the
            // leading space; missing parts stay null.
            if (i == 2) {
               eachSpace = st.nextToken("");
            } else {
               eachSpace = st.nextToken();
            }
            output[i] = eachSpace.trim();
         }
      }
      return output;
   }


   
   /**
    * send this response out headers
    * 
    * @exception IOException if an error occurs
    */
      public void sendHeaders() throws IOException {
         // Nothing is written unless the response is valid, a stream is set and headers were not
         // sent yet.
         if (this.isValid() && deviceOutputStream != null && !headersSent) {
            if( servletResponse != null ) {
               servletResponse.setStatus(this.getStatusAsInt());
               Enumeration e = this.getHeaders();
               
               while (e.hasMoreElements()) {
                  HttpHeader temp = (HttpHeader) e.nextElement();

                  servletResponse.setHeader(temp.getName(), temp.getValue());
                  for (temp = temp.getNextHeader(); temp != null; temp = temp.getNextHeader()) {
                     servletResponse.addHeader(temp.getName(), temp.getValue());
                  }
               }
            
               // Flushing the servlet output stream sends the status and headers now.
               servletResponse.getOutputStream().flush();
            } else if(codebookEncoded) {
               // codebookEncoded and codebookVersion are inherited; an unregistered version falls
               // back to the default codebook.
               HttpCodebook hc = 
                     CodebookRegistry.getInstance().getCodebook(codebookVersion);
               
               if(hc == null) {
                  hc = CodebookRegistry.getInstance().getDefaultCodebook();
               }
               
               // A leading version byte identifies the codebook, in the same way
               // HttpRequest.readFromStream selects one by the first byte.
               deviceOutputStream.write(hc.getVersion());
               
               hc.getMessageLineCodec().writeMessageLine(this.getTransmissionLine(),
                     deviceOutputStream);
               
               // now get enumerator of all headers and write them out
               Enumeration e = this.getHeaders();
               
               HeaderCodec headerCodec = hc.getHeaderCodec();
               
               while (e.hasMoreElements()) {
                  HttpHeader temp = (HttpHeader) e.nextElement();

                  // Exclusion is an exact, case-sensitive match on the header name.
                  if((excludeFields != null &&
                        excludeFields.contains(temp.getName()))) {
                     continue;
                  }
                  
                  // Each name is written once, with all its chained values combined.
                  headerCodec.writeHeader(temp.getName(), temp.getCombinedValues(),    deviceOutputStream );
               }
               
               // A zero byte ends the encoded header block.
               deviceOutputStream.write(0);
            } else {
               // first send the transmission line
               deviceOutputStream.writeBytes(this.getTransmissionLine());
            
               // now get enumerator of all headers and write them out
               Enumeration e = this.getHeaders();
               
               // A profile header turns on ROfC mode for every header written.
               boolean sendROfC = false;

               // check to see if we are adding RegisterOnFly header, if so send ROfC headers
               if (this.getHeader("profile") != null)
                  sendROfC = true;
               
               while (e.hasMoreElements()) {
                  HttpHeader temp = (HttpHeader) e.nextElement();
                  
                  while (temp != null) {
                     temp.writeToStream(deviceOutputStream, sendROfC);
                     deviceOutputStream.writeBytes("\r\n");
                     temp = temp.getNextHeader();
                  }
               }
            
               // send header trailer
               deviceOutputStream.writeBytes("\r\n");
            }
         }
         headersSent = true;
      }


   /**
    * send this response out content
    * 
    * @exception IOException if an error occurs
    */
   public void sendContent() throws IOException {
      // Works apart from headersSent; the stream is flushed even when there is no body.
      if (this.isValid() && deviceOutputStream != null && !contentSent) {
         // now include body content if there is any
         if (hasContent()) {
            deviceOutputStream.write(this.getContent());
         }
         deviceOutputStream.flush();
         contentSent = true;
      }

   }


   /**
    * send this response out headers and content
    * 
    * @param out Output stream to write response to
    * @exception IOException if an error occurs
    */
   @Override
   public void sendTransmission(DataOutputStream out) throws IOException {
      // Replaces the stream, but the sent flags persist, so sending again to a new stream writes
      // nothing.
      deviceOutputStream = out;
      sendHeaders();
      sendContent();
   }


   /**
    *  Sets the status code for this response
    *
    *@param  status_code        the new status code for this response
    */
   public void setStatus(int status_code) {
      // Converts to a decimal string, e.g. 404 becomes "404", the form used as statusPhrases keys.
      this.setStatus((new Integer(status_code)).toString());
   }


   /**
    *  Sets the status of the HttpResponse object
    *
    *@param  status_code        The new Status
    *@param  status_phrase      The new Status phrase
    */
    public void setStatus(int status_code, String status_phrase) {
         this.setStatus(status_code);
         this.setStatusPhrase(status_phrase);
      }


   /**
    * Sets the status of the HttpResponse object
    * 
    * @param status The new Status string, e.g. "200"
    */
      public void setStatus(String status ) {
         this.attributes.setAttribute("TranStatus", status);
      }


   /**
    *  Sets the status phrase for this response
    *
    *@param  status_phrase      the new status phrase for this response
    */
   public void setStatusPhrase(String status_phrase) {
      this.attributes.setAttribute("TranStatusPhrase", status_phrase);
   }


   /**
    *  Sets version, status and status phrase from a parsed status line
    *
    *@param  transmissionLine  version, status and status phrase
    */


       @Override
       public void setTransmissionLine(String[] transmissionLine) {
            // Slots are taken in the order receiveTransmissionLine returns them: version, status,
            // phrase.
            this.setVersion(transmissionLine[0]);
            this.setStatus(transmissionLine[1]);
            this.setStatusPhrase(transmissionLine[2]);
         }


  // Getters and Setters
  public DataOutputStream getDeviceOutputStream() {
      return deviceOutputStream;
   }
  public void setDeviceOutputStream(DataOutputStream deviceOutputStream) {
      this.deviceOutputStream = deviceOutputStream;
   }
  public void setContentSent(boolean contentSent) {
      this.contentSent = contentSent;
   }
  public boolean isContentSent() {
      return this.contentSent;
   }
   
   public void setExcludeFields(HashSet excludeFields) {
      this.excludeFields = excludeFields;
   }
  public void setServletResponse(HttpServletResponse servletResponse) {
      this.servletResponse = servletResponse;
      
      // On an IOException the earlier deviceOutputStream stays in place.
      if(this.servletResponse != null) {
         try {
            setDeviceOutputStream(new  DataOutputStream(servletResponse.getOutputStream()));
         } catch(IOException e) {}
      }
   }
}
