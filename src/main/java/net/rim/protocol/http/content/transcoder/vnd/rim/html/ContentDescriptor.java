/*
 * Identifies a piece of fetched content by its URL, charset encoding, two JavaScript flags and
 * content type, and carries a reference to the ImageCache that created it. equals, hashCode and
 * compareDescriptor all read the same five values, so a descriptor gives the same result as a key
 * in hash-based and in sorted collections. The URL's string form is computed once in the
 * constructor, and all comparisons use that string.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.net.URL;

import org.apache.commons.lang.ObjectUtils;

/**
 * Ordering and equality use the url string, encoding, both JavaScript flags and type; owner is
 * excluded.
 */
public class ContentDescriptor implements Comparable  {
  private URL _url;
  private String _encoding;
  private boolean acceptsJavaScript;
  private boolean runJavaScript;
  private String _type;
  /**
   * Cached string form of _url, or null when _url is null; it is never updated because _url is
   * never reassigned.
   */
  private String urlString;
  /**
   * Package-visible and final, so it is fixed at construction.
   */
  final ImageCache owner;

  public ContentDescriptor( ImageCache imageCache,  URL url, String encoding, boolean acceptsJavascript, boolean runJavascript, String type) {
    owner = imageCache;
    this._url = url;
    this.urlString = url != null ? url.toString() : null;
    this._encoding = encoding;
    this.acceptsJavaScript = acceptsJavascript;
    this.runJavaScript = runJavascript;
    this._type = type;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder(64);

    sb.append("url: ").append(this.urlString);
    sb.append(" encoding: ").append(this._encoding);
    sb.append(" acceptsJavaScript: ").append(this.acceptsJavaScript);
    sb.append(" runJavaScript: ").append(this.runJavaScript);
    sb.append(" type: ").append(this._type);

    return sb.toString();
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class matching means a subclass instance never equals a plain ContentDescriptor, even
    // with identical fields.
    if (obj.getClass() != getClass()) {
      return false;
    }
    
    // Each field matches when both sides are null or both hold equal strings; a null on only one
    // side makes the descriptors unequal.
    ContentDescriptor another = (ContentDescriptor)obj;
    
    // URLs are compared by string form rather than URL.equals, which can resolve host names.
    return ((this._url == null && another._url == null) || (this.urlString != null && this.urlString.equals(another.urlString))) &&
     ((this._encoding == null && another._encoding == null) || (this._encoding != null && this._encoding.equals(another._encoding))) &&
     this.acceptsJavaScript == another.acceptsJavaScript &&
     this.runJavaScript == another.runJavaScript &&
     ((this._type == null && another._type == null) || (this._type != null && this._type.equals(another._type)));
  }

  public int hashCode() {
    final int prime = 31;
    int result = 4711;
    // The hash uses urlString, matching the field that equals compares.
    result = prime * result + ((this._url != null) ? this.urlString.hashCode() : 0);
    result = prime * result + ((this._encoding != null) ? this._encoding.hashCode() : 0);
    result = prime * result + (this.acceptsJavaScript ? 1 : 0);
    result = prime * result + (this.runJavaScript ? 1 : 0);
    result = prime * result + ((this._type != null) ? this._type.hashCode() : 0);
    return result;
  }

  public URL getURL() {
    return this._url;
  }
  
  public int compareDescriptor(ContentDescriptor another) {
    if (this == another) {
      return 0;
    }
    int result = 0;
    
    // The order is url, encoding, acceptsJavaScript, runJavaScript, then type. A null url or
    // encoding sorts first, and false sorts before true.
    result = ObjectUtils.compare(this.urlString, another.urlString);
    if (result != 0) {
      return result;
    }
    
    result = ObjectUtils.compare(this._encoding, another._encoding);
    if (result != 0) {
      return result;
    }
    
    if (!this.acceptsJavaScript && another.acceptsJavaScript) {
      return -1;
    }

    if (this.acceptsJavaScript && !another.acceptsJavaScript) {
      return 1;
    }

    if (!this.runJavaScript && another.runJavaScript) {
      return -1;
    }

    if (this.runJavaScript && !another.runJavaScript) {
      return 1;
    }
    
    result = ObjectUtils.compare(this._type, another._type);
    if (result != 0) {
      return result;
    }

    // This line is reached only when the type comparison also gave zero, so it returns 0 for
    // descriptors that equals treats as equal.
    return result;
  }

  public int compareTo(Object o) {
    // Throws ClassCastException for anything other than a ContentDescriptor.
    return compareDescriptor((ContentDescriptor) o);
  }
}
