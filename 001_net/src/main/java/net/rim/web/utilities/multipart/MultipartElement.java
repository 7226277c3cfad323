/*
 * Holds one part of a multipart body: its header lines parsed into name/value pairs plus the raw
 * body bytes. The constructor splits the header text into HttpHeader entries in order. Later
 * lookups and updates search that list by case-insensitive name. getHeadersStr writes the list
 * back as text, one header per line.
 */
package net.rim.web.utilities.multipart;

import java.util.ArrayList;
import java.util.List;

import net.rim.web.retrieval.protocol.HttpHeader;

public class MultipartElement
{
    /**
     * Names are stored lowercased and trimmed; order follows the source lines, and duplicates are
     * kept.
     */
    private ArrayList<HttpHeader> headers;
    private byte[] body;
    
    public MultipartElement(final String header, final byte[] body) {
        this.headers = new ArrayList<HttpHeader>();
        this.parseHeader(header);
        this.body = body;
    }
    
    public void setBody(final byte[] body) {
        this.body = body;
    }
    
    /**
     * Emits name:value with no space after the colon and ends every line, the last included, with
     * CRLF.
     */
    public String getHeadersStr() {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.headers.size(); ++i) {
            final HttpHeader header = this.headers.get(i);
            sb.append(header.getName());
            sb.append(":");
            sb.append(header.getValueAsString());
            sb.append("\r\n");
        }
        return sb.toString();
    }
    
    /**
     * Returns the first header whose name matches ignoring case, or null if none does.
     */
    public HttpHeader getHeader(final String name) {
        HttpHeader result = null;
        for (int i = 0; i < this.headers.size(); ++i) {
            final HttpHeader header = this.headers.get(i);
            if (header.getName().equalsIgnoreCase(name)) {
                result = header;
                break;
            }
        }
        return result;
    }
    
    /**
     * Changes every matching header, not just the first; a name that is absent is not added.
     */
    public void setHeader(final String name, final String value) {
        HttpHeader header = null;
        for (int i = 0; i < this.headers.size(); ++i) {
            header = this.headers.get(i);
            if (header.getName().equalsIgnoreCase(name)) {
                header.setValue(value);
            }
        }
    }
    
    public String getHeaderValue(final String name) {
        String result = null;
        final HttpHeader h = this.getHeader(name);
        if (h != null) {
            result = h.getValue();
        }
        return result;
    }
    
    /**
     * Returns the internal list itself, so changes made through it alter this element.
     */
    public List<HttpHeader> getHeaders() {
        return this.headers;
    }
    
    public byte[] getBody() {
        return this.body;
    }
    
    /**
     * Lines are split only on CRLF, and a line without a colon is dropped. The split is at the
     * first colon, so "Content-Type: a:b" yields name "content-type" and value "a:b".
     */
    private void parseHeader(final String header) {
        this.headers.clear();
        final String[] lines = header.split("\r\n");
        final int len = lines.length;
        for (int i = 0; i < len; ++i) {
            final String headLine = lines[i];
            final int seperator = headLine.indexOf(58);
            if (seperator != -1) {
                final String headName = headLine.substring(0, seperator).toLowerCase().trim();
                final String headValue = headLine.substring(seperator + 1).trim();
                this.headers.add(new HttpHeader(headName, headValue));
            }
        }
    }
}
