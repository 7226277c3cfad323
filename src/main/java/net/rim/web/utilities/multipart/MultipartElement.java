/*
 * Holds one part of a multipart message: a body byte array and a list of headers parsed from a
 * CRLF-separated header block when constructed. Lookups and updates scan that list in order and
 * compare names without regard to case, and getHeadersStr rebuilds the block as name:value lines,
 * each ending in CRLF.
 */
package net.rim.web.utilities.multipart;

import java.util.ArrayList;
import java.util.List;

import net.rim.web.retrieval.protocol.HttpHeader;

public class MultipartElement {

    // One element of a multipart message: its headers and its body.

    private ArrayList headers = new ArrayList();
    private byte[] body;

    public MultipartElement(String header, byte[] body) {
        parseHeader(header);
        this.body = body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public String getHeadersStr() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < headers.size(); i++) {
            HttpHeader h = (HttpHeader) headers.get(i);
            out.append(h.getName());
            out.append(":");
            out.append(h.getValueAsString());
            out.append("\r\n");
        }
        return out.toString();
    }

    public HttpHeader getHeader(String header) {

        HttpHeader foundHeader = null;

        for (int i = 0; i < headers.size(); i++) {
            HttpHeader h = (HttpHeader) headers.get(i);

            // The first header whose name matches is returned; later duplicates are never reached.
            if (h.getName().equalsIgnoreCase(header)) {
                foundHeader = h;
                return foundHeader;
            }
        }

        return foundHeader;
    }

    public void setHeader(String header, String value) {

        HttpHeader foundHeader = null;

        for (int i = 0; i < headers.size(); i++) {
            HttpHeader h = (HttpHeader) headers.get(i);

            // Every matching header is updated, and if no header matches, nothing is added.
            if (h.getName().equalsIgnoreCase(header)) {
                h.setValue(value);
            }
        }
    }

    public String getHeaderValue(String header) {
        String value = null;

        HttpHeader h = getHeader(header);
        if (h != null) {
            value = h.getValue();
        }
        return value;
    }

    public List getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    private void parseHeader(String header) {

        headers.clear();

        // Each line is split at its first colon, so "Content-Type: text/html" gives name
        // "content-type" and value "text/html"; lines without a colon, including empty ones, are
        // dropped.
        String[] lines = header.split("\r\n");

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int pos = line.indexOf(':');
            if (pos != -1) {
                String key = line.substring(0, pos).toLowerCase().trim();
                String val = line.substring(pos + 1).trim();
                headers.add(new HttpHeader(key, val));
            }
        }
    }
}
