package net.rim.web.retrieval.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.rim.ippp.http.filter.ProxyConstants;
import net.rim.web.retrieval.ProtocolConstants;

import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpException;

/**
 * Encapsulates an HTTP header with a single field where the field name and
 * value are separated by a ":".
 */
public class HttpHeader implements ProtocolConstants, ProxyConstants, Cloneable {
    // The name of the header
    private String name;

    // The value of the header
    private String value;

    /**
     * Headers chained here are joined by getCombinedValues and deep-copied by clone.
     */
    private HttpHeader nextHeader;

    /**
     * Creates a new Header object
     */
    public HttpHeader() {
        // Empty defaults keep a header built from text without a colon invalid (isValid is false).
        name = "";
        value = "";
    }

    /**
     * Creates a new Header object from the specified string
     * 
     * @param text The string representing the text
     */
    public HttpHeader(String text) {
        this();
        parseFromString(text);
    }

    /**
     * Creates a new Header object from the specified parameters
     * 
     * @param name The name of the Header
     * @param value The value of the Header
     */
    public HttpHeader(String name, String value) {
        this();
        setName(name);
        setValue(value);
    }

    /**
     * Accessor method
     * 
     * @return The name
     */
    public String getName() {
        return name;
    }

    public HttpHeader getNextHeader() {
        return this.nextHeader;
    }

    /**
     * Accessor method
     * 
     * @return The value
     */
    public String getValue() {
        return value;
    }

    /**
     * For example, chained values "a", "b", "c" give "a, b, c".
     */
    public String getCombinedValues() {
        StringBuffer totalValue = new StringBuffer(value);
        HttpHeader nextHeaderValue = getNextHeader();
        while (nextHeaderValue != null) {
            totalValue.append(", ").append(nextHeaderValue.getValue());
            nextHeaderValue = nextHeaderValue.getNextHeader();
        }
        return totalValue.toString();
    }

    /**
     * Method
     * 
     * @return The value as a boolean
     */
    public boolean getValueAsBoolean() {
        // Boolean(String) is true only for "true", ignoring case. Every other value, including
        // empty, gives false.
        return new Boolean(getValue()).booleanValue();
    }

    /**
     * Method
     * 
     * @return The value as a date
     */
    public Date getValueAsDate() {
        return ProtocolUtilities.parseHttpDate(getValue());
    }

    /**
     * Method
     * 
     * @return The value as an integer
     */
    public int getValueAsInt() {
        // Empty or non-numeric values return -1, which cannot be told apart from a literal "-1".
        int value = -1;
        try {
            value = Integer.parseInt(getValue());
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Method
     * 
     * @return The value as a string
     */
    public String getValueAsString() {
        return getValue();
    }

    /**
     * Determines whether the specified name matches the name of this header
     * 
     * @param otherName The name to compare this header's name with
     * @return True if the two names match, false otherwise
     */
    public boolean isNamed(String otherName) {
        // Always false for an invalid header. otherName must not be null.
        return (isValid() ? name.equalsIgnoreCase(otherName.trim()) : false);
    }

    /**
     * Determines whether this header is a valid HTTP header
     * 
     * @return True if this is a valid header, false otherwise
     */
    public boolean isValid() {
        // After reset both fields are null, so the header stays invalid until name and value are
        // set again.
        return (name != null && value != null && name.length() > 0);
    }

    /**
     * Mutator method
     * 
     * @param name The name of the header
     */
    public void setName(String name) {
        // A null name throws NullPointerException. Names are stored trimmed.
        this.name = name.trim();
    }

    public void setNextHeader(HttpHeader nextHeader) {
        this.nextHeader = nextHeader;
    }

    /**
     * Mutator method
     * 
     * @param value The value of the header
     */
    public void setValue(int value) {
        setValue(String.valueOf(value));
    }

    /**
     * Mutator method
     * 
     * @param value The value of the header
     */
    public void setValue(String value) {
        // Null is stored as an empty string, and values are stored trimmed.
        if (value == null) {
            value = "";
        }
        this.value = value.trim();
    }

    /**
     * Mutator method
     * 
     * @param value The value of the header
     */
    public void setValue(boolean value) {
        setValue(new Boolean(value).toString());
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            writeToStream(baos, false);
            return baos.toString();
        } catch (IOException ignoreEx) {
            return ignoreEx.toString();
        }
    }

    /**
     * Method
     * 
     * @param outputStream The OutputStream to write bytes to
     * @param addSpace Indicates whether a space follows the colon
     * @throws IOException If an error occurs while writing to the stream
     */
    public void writeToStream(OutputStream outputStream, boolean addSpace) throws IOException {
        // An invalid header writes only its value, with no name or colon.
        if (isValid()) {
            outputStream.write(name.getBytes());
            outputStream.write(':');
            if (addSpace) {
                outputStream.write(' ');
            }
            // A Host value ending in port 80 loses the port, so "h:80" is written as "h". This
            // rewrites the stored value too, not only the output. Other ports are kept.
            if (name.equalsIgnoreCase("Host")) {
                int commaPos = value.indexOf(':');
                if (commaPos != -1) {
                    if ("80".equals(value.substring(commaPos + 1).trim())) {
                        value = value.substring(0, commaPos);
                    }
                }

            }
        }
        outputStream.write(value.getBytes());
    }

    /**
     * Method
     * 
     * @param inputStream The inputStream to read bytes from
     * @throws IOException If an error occurs while reading from the stream
     */
    public void readFromStream(InputStream inputStream) throws IOException {
        // An empty line leaves the current name and value untouched.
        String text = ProtocolUtilities.receiveLine(inputStream);
        if (text.length() > 0) {
            parseFromString(text);
        }
    }

    /**
     * Resets this object so that it can be used again
     */
    public void reset() {
        name = null;
        value = null;
        nextHeader = null;
    }

    /*
     * Parses the data of this object from the specified string
     * 
     * @param text The string to parse data from
     */
    public void parseFromString(String text) {
        if (text == null) {
            return;
        }

        // The split is on the first colon, so "Host: a:80" gives name "Host" and value "a:80".
        int colonPos = text.indexOf(':');

        if (colonPos != -1) {
            setName(text.substring(0, colonPos));
            setValue(text.substring(colonPos + 1));
        }
    }

    /*
     * Compares the specified object with this one for equality
     * 
     * @param other The object to compare with this one
     * @return True if the objects are equal, false otherwise
     */
    public boolean equals(Object other) {
        if (!(other instanceof HttpHeader)) {
            return false;
        }
        HttpHeader otherHeader = (HttpHeader) other;
        return (name == null ? otherHeader.name == null : name.equalsIgnoreCase(otherHeader.name))
                && (value == null ? otherHeader.value == null : value.equals(otherHeader.value));
    }

    /**
     * Agrees with equals: names equal ignoring case have the same length.
     */
    public int hashCode() {
        return (name == null ? 0 : name.length()) * 31 + (value == null ? 0 : value.hashCode());
    }

    /**
     * The nextHeader chain is cloned recursively, so the copy shares no chain entries with the
     * original.
     */
    public Object clone() throws CloneNotSupportedException {
        HttpHeader clone = (HttpHeader) super.clone();
        if (nextHeader != null) {
            clone.nextHeader = (HttpHeader) nextHeader.clone();
        }

        return clone;
    }

    /**
     * Returns a sorted List of HttpHeaderValues parsed from the value() of this
     * HttpHeader
     */
    public List getValues() {
        // A parse failure yields an empty list. The result is ordered by descending q.
        List tokenStack = new ArrayList();
        try {
            HeaderElement[] eles = HeaderElement.parse(this.value);
            if (eles != null) {
                for (int i = 0; i < eles.length; i++) {
                    HttpHeaderValue tok = new HttpHeaderValue(eles[i]);
                    tokenStack.add(tok);
                }
            }
        } catch (HttpException ignore) {
        }

        // The HttpHeaderValue implements Comparable so this is easy
        Collections.sort(tokenStack);
        // tokenStack comes back in ascending order, so reverse it
        Collections.reverse(tokenStack);
        return tokenStack;
    }
}
