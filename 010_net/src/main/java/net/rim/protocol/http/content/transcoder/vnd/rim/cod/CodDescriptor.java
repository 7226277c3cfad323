package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.util.Vector;

/**
 * Holds a descriptor's entries, the URL it refers to, and whether it is signed. A new instance has
 * null entries and URL until they are set.
 */
public class CodDescriptor
{
  private boolean signed;
  private Vector entries;
  private String url;

  public CodDescriptor()
  {
    signed = false;
    entries = null;
    url = null;
  }

  /* 
   * Constructor for creating a non-empty CodDescriptor object 
   * 
   * @param entries A Vector containing the descriptor entries.
   * 
   * @param url The URL this descriptor refers to.
   * 
   * @param signed Whether or not the entries have been signed.
   */
  public CodDescriptor(Vector entries, String url, boolean signed)
  {
    // The Vector is kept by reference, so later changes by the caller show through getEntries.
    this.entries = entries;
    this.url = url;
    this.signed = signed;
  }

  /**
   * Set whether or not the file is signed.
   * 
   * @param signed true if the file is signed
   */
  public void setSigned(boolean signed) {
    this.signed = signed;
  }

  public boolean isSigned() {
    return signed;
  }

  public Vector getEntries() {
    return entries;
  }

  public String getUrl() {
    return url;
  }

  public void setEntries(Vector entries) {
    this.entries = entries;
  }
  
  public void setUrl(String url) {
    this.url = url;
  }
  
}
