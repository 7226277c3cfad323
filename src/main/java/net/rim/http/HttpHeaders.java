package net.rim.http;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds message headers: names are kept as given and are also indexed in upper case.
 */
public class HttpHeaders {
    /**
     * headerNames is keyed by the name as first given and headerValues by its upper-case form.
     * Both map to the same list object, so an append is seen through either map.
     */
    private final Map headerNames = new HashMap();
    private final Map headerValues = new HashMap();

    public HttpHeaders() {
    }

    /**
     * Clear all the headers from a message.
     */
    public void clearHeaders() {
        headerNames.clear();
        headerValues.clear();
    }

    /**
     * @return number of header fields contained in the message
     */
    public int size() {
        return headerNames == null ? 0 : headerNames.size();
    }

    /**
     * @return immutable collection of defined header names
     */
    public Set getHeaderNames() {
        // return an immutable view
        return Collections.unmodifiableSet(headerNames.keySet());
    }

    /**
     * Returns first value of given header
     *
     * @param headerName the header name
     * @return single header value or <code>null</code>
     */
    public String getHeader(String headerName) {
        String value = null;
        if (headerName != null) {
            // Lookups upper-case the name, so "content-type" and "Content-Type" find the same
            // values.
            headerName = headerName.toUpperCase();
        }

        if (headerName != null) {
            List values = (List) headerValues.get(headerName);
            // An absent name and an empty list both give null.
            if (values != null && values.size() != 0) {
                //Get first one from the list
                value = (String) values.get(0);
            }
        }

        return value;
    }

    /**
     * Returns immutable list of string values of given header
     *
     * @param headerName the header name
     * @return list of string values or empty immutable list
     */
    public List getHeaders(String headerName) {
        List values = null;
        if (headerName != null) {
            headerName = headerName.toUpperCase();
        }

        if (headerName != null) {
            values = (List) headerValues.get(headerName);
        }

        // make sure that we always return a list
        if (values == null) {
            // An unknown or null name yields an empty list, never null. The returned list is a
            // read-only view, not a copy.
            values = new LinkedList();
        }

        // return an immutable list regardless
        return Collections.unmodifiableList(values);
    }

    /**
     * Returns if message contains a header
     *
     * @param headerName the header name
     * @return <code>true</code> if header exists
     */
    public boolean containsHeader(String headerName) {
        boolean value = false;
        if (headerName != null) {
            headerName = headerName.toUpperCase();
        }

        if (headerName != null) {
            value = headerValues.containsKey(headerName);
        }

        return value;
    }

    /**
     * Adds the value to the end of the current headers.
     * @param headerName the header field name
     * @param headerValue the header field value
     */
    public void addHeader(String headerName, String headerValue) {
        // Null or empty names are ignored silently rather than rejected.
        if (headerName == null || headerName.length() <= 0) {
            return;
        }

        List values = (List) headerValues.get(headerName.toUpperCase());
        if (values == null) {
            values = new LinkedList();
            headerValues.put(headerName.toUpperCase(), values);
            // Only the first spelling is recorded in headerNames. Adding "FOO" after "Foo" appends
            // to the same list and keeps "Foo" as the serialized name.
            headerNames.put(headerName, values);

        }
        // A null value is stored as an empty string, so serializers never see null entries.
        values.add(headerValue == null ? "" : headerValue);
    }

    /**
     * Replaces an entry with the new value
     * @param headerName the header field name
     * @param headerValue the header field value
     */
    public void setHeader(String headerName, String headerValue) {
        // Any earlier values go first, under whatever spelling, so exactly one value remains.
        removeHeader(headerName);
        addHeader(headerName, headerValue);
    }

    /**
     * Remove all the headers with this name.
     * @param headerName the header field name
     */
    public void removeHeader(String headerName) {
        if (headerName == null || headerName.length() <= 0) {
            return;
        }
        List old = (List) headerValues.remove(headerName.toUpperCase());
        headerNames.values().removeIf(named -> named == old);
    }
}
