/*
 * Holds one part of a multipart body: its header lines, parsed into HttpHeader objects when
 * constructed, plus the raw body bytes. Header lookups and updates match names case-insensitively
 * over that list, and getHeadersStr rebuilds the headers as "name:value" lines each ended by CRLF.
 */
package net.rim.web.utilities.multipart;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.rim.web.retrieval.protocol.HttpHeader;

public class MultipartElement
{   
  private ArrayList headers = new ArrayList();
  private byte[] body;
  
  public MultipartElement(String headerString, byte[] bodyBytes)
  {
    parseHeader(headerString);
    body = bodyBytes;
  }
  
  public void setBody(byte[] newBody)
  {
    body = newBody;
  }
  
  public String getHeadersStr() {
    StringBuilder sb = new StringBuilder();
    HttpHeader h = null;
    for(int i=0; i<headers.size(); i++) {
      h = (HttpHeader)headers.get(i);
      sb.append(h.getName());
      sb.append(":");
      sb.append(h.getValueAsString());
      sb.append("\r\n");
    }
    return sb.toString();
  }

  public HttpHeader getHeader(String name){
     HttpHeader h = null;
     for(int i=0; i<headers.size(); i++){
        h = (HttpHeader) headers.get(i);
        if( h.getName().equalsIgnoreCase(name)){
           return h;
       }
    }
     return null;
  }

  /**
   * Every header whose name matches gets the new value; if none matches, no header is added.
   */
  public void setHeader(String name, String value){
     HttpHeader h = null;
     for(int i=0; i<headers.size(); i++){
        h = (HttpHeader) headers.get(i);

        if( h.getName().equalsIgnoreCase(name)){
           h.setValue(value);
       }
    }
  }


  public String getHeaderValue(String name)
  {
    String value = null;
    HttpHeader h = getHeader(name);
    if(h != null) {
       value = h.getValue(); 
    }
    
    return value;
  }

  public List getHeaders()
  {
    // This is the internal list itself, so changes made by a caller alter this element's headers.
    return headers;
  }
  
  public byte[] getBody()
  {
    return body;
  }
  
  private void parseHeader(String headers_) {
    headers.clear();
    // Each of CR and LF is a delimiter, so blank lines yield no token; lines without a colon are
    // dropped, and the split is at the first colon so values may contain colons, e.g. "Content-ID:
    // <a:b>" gives name "content-id", value "<a:b>".
    StringTokenizer headertoken = new StringTokenizer(headers_, "\r\n");
    while(headertoken.hasMoreTokens()){
      String headersplit = headertoken.nextToken();
      int index = headersplit.indexOf(':');
        if(index != -1) {
          String name = headersplit.substring(0, index).toLowerCase().trim();
          String value = headersplit.substring(index + 1).trim();
          headers.add(new HttpHeader(name, value));
        }
    }
  }
  
}
