package net.rim.web.retrieval.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.rim.web.retrieval.GatewayMessageKeys;
import net.rim.web.retrieval.ProtocolConstants;

import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpException;

/**
 * Represents a HTTP field.
 */
public class HttpHeader implements Serializable, Cloneable, ProtocolConstants, GatewayMessageKeys
{
    //////////////////////////
    // Class Constants Start
    //////////////////////////
    
    private static final long serialVersionUID = 1L;
    
    //////////////////////////
    // Class Member Variables
    //////////////////////////
    
    /**
     * Name of this header.
     */
    private String             name               = "";
    /**
     * Value of this header.
     */
    private String             value              = "";
    /**
     * If there are multiple headers of this type, this is the next one in line.
     */
    private HttpHeader         nextHeader;
    
    //////////////////////////
    // Constructors Start
    //////////////////////////
    
    /**
     * Default constructor.
     */
    public HttpHeader()
    {
    }
    
    /**
     * Constructor that sets the header name and value from a string.
     * The string must be in the format "name:value".
     * 
     * @param name The name and value to set as a string.
     */
    public HttpHeader(String name)
    {
        this();
        // A string with no colon leaves name empty and isValid() false; the decoder's blank CR LF
        // line ends up this way.
        parseFromString(name);
    }
    
    /**
     * Constructor that sets the header name and value to the values of the parameters.
     * 
     * @param name The name to set.
     * @param value The value to set.
     */
    public HttpHeader(String name, String value)
    {
        this();
        setName(name);
        setValue(value);
    }
    
    /**
     * Retrieves the name of this header.
     * 
     * @return The name of this header.
     */
    public String getName()
    {
        return this.name;
    }
    
    /**
     * Gets the next header of the same type, if any.
     * 
     * @return The next HttpHeader in line, or null.
     */
    public HttpHeader getNextHeader()
    {
        return this.nextHeader;
    }
    
    /**
     * Retrieves the value of this header.
     * 
     * @return The value of this header.
     */
    public String getValue()
    {
        return this.value;
    }
    
    /**
     * Gets the values of this header and the headers of this type in line
     * combined into one header. 
     * 
     * @return A String of the values of this HttpHeader and its nextHeader (if any),
     * separated by ",".
     */
    public String getCombinedValues()
    {
        // Values are joined with ", ": "a" followed by "b" gives "a, b". The chain must not loop
        // back on itself, or this never ends.
        StringBuilder sb = new StringBuilder(this.value);
        
        HttpHeader h = this.getNextHeader();
        
        while (h != null)
        {
            sb.append(", ").append(h.getValue());
            
            h = h.getNextHeader();
        }
        
        return sb.toString();
    }
    
    /**
     * Retrieves the value of this header as a boolean.
     * 
     * @return The value of this header as a boolean.
     */
    public boolean getValueAsBoolean()
    {
        return Boolean.valueOf(getValue());
    }
    
    /**
     * Retrieves the value of this header as a date.
     * 
     * @return The value of this header as a date.
     */
    public Date getValueAsDate()
    {
        return ProtocolUtilities.parseHttpDate(getValue());
    }
    
    /**
     * Retrieves the value of this header as an integer.
     * 
     * @return The value of this header as an integer, if parsable.
     */
    public int getValueAsInt()
    {
        // -1 stands for both absent and unparsable. setValue already trimmed the value, so " 42 "
        // parses as 42.
        int value = -1;
        
        try
        {
            value = Integer.parseInt(getValue());
        }
        catch (Exception e)
        {
            // Do nothing and just return -1.
        }
        
        return value;
    }
    
    /**
     * Retrieves the value of this header as a string.
     * 
     * @return The value of this header as a string.
     */
    public String getValueAsString()
    {
        return getValue();
    }
    
    /**
     * Tests to see if this header is of a given type.
     * 
     * @param name The header type to check for.
     */
    public boolean isNamed(String name)
    {
        // The argument must not be null; it is trimmed before the case-insensitive match, while
        // this.name was trimmed by setName.
        return isValid() ? this.name.equalsIgnoreCase(name.trim()) : false;
    }
    
    /**
     * Tests to see if this object is valid.
     * 
     * @return True if the name and value have been set, false otherwise.
     */
    public boolean isValid()
    {
        return (name != null) && (value != null) && (name.length() > 0);
    }
    
    /**
     * Sets the name of this header.
     * 
     * @param name The name to set.
     */
    public void setName(String name)
    {
        // name must not be null.
        this.name = name.trim();
    }
    
    /**
     * Sets the next header of the same type.
     * 
     * @param header The header of the same type. Note that here is no check
     * to ensure that the new nextHeader is of the same type as this header.
     */
    public void setNextHeader(HttpHeader header)
    {
        this.nextHeader = header;
    }
    
    /**
     * Sets the value for this header.
     * 
     * @param value The value to set.
     */
    public void setValue(int value)
    {
        setValue(String.valueOf(value));
    }
    
    /**
     * Sets the value for this header. Whitespaces are trimmed and tabs and
     * newlines are replaced by spaces.
     * 
     * @param value The value to set.
     */
    public void setValue(String value)
    {
        String newValue;
        
        // null is stored as an empty string, so value stays non-null and isValid() depends on the
        // name alone.
        if (value == null)
        {
            newValue = "";
        }
        else
        {
            // Replace each whitespace character, including line breaks, by a space.
            newValue = value.replaceAll("\\s", " ");
        }
        
        // Each whitespace character becomes one space and runs are not collapsed; then the ends
        // are trimmed: "a\t\tb\r\n" becomes "a  b".
        this.value = newValue.trim();
    }
    
    /**
     * Sets the value for this header.
     * 
     * @param value The value to set.
     */
    public void setValue(boolean value)
    {
        setValue(new Boolean(value).toString());
    }
    
    /**
     * Converts this header in string form.
     * 
     * @return This header in string form.
     */
    public String toString()
    {
        String headerStr = "";
        
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // No space after the colon in this form, e.g. "Accept:text/html".
            writeToStream(baos, false);
            
            headerStr = baos.toString();
        }
        catch (IOException e)
        {
            headerStr = e.toString();
        }
        
        return headerStr;
    }
    
    /**
     * Writes the header data to the stream.
     * 
     * @param os The output stream to write to.
     * @param addSpaceAfterColon Whether or not to add a space after the colon.
     * @throws IOException If there is an error writing to the stream.
     */
    public void writeToStream(OutputStream os, boolean addSpaceAfterColon) throws IOException
    {
        if (isValid())
        {
            os.write(name.getBytes("ISO-8859-1"));
            os.write(':');
            
            if (addSpaceAfterColon)
            {
                os.write(' ');
            }
            if (name.equalsIgnoreCase("Host"))
            {
                // Modify the value to remove the default port
                int index = value.indexOf(':');
                // Only a ":80" suffix is dropped: "example.org:80" is written as "example.org",
                // while "example.org:8080" is kept. The field itself is reassigned, so later
                // getValue() calls also return the shortened value.
                if ((index != -1) && "80".equals(value.substring(index + 1).trim()))
                {
                    value = value.substring(0, index);
                }
            }
        }
        // The value is written even when isValid() is false, so a header with no name emits just
        // its value.
        os.write(value.getBytes("ISO-8859-1"));
    }
    
    /**
     * Reads and parses the header data from the stream and populates this header's
     * data with it.
     * 
     * @param is The stream to read from.
     * @throws IOException If there is an error reading from the stream.
     */
    public void readFromStream(InputStream is) throws IOException
    {
        String line = ProtocolUtilities.receiveLine(is);
        
        // An empty line leaves this header unchanged.
        if (line.length() > 0)
        {
            parseFromString(line);
        }
    }
    
    /**
     * Clears out this header.
     */
    public void reset()
    {
        // After reset, isValid() is false.
        name = null;
        value = null;
        nextHeader = null;
    }
    
    /**
     * Parses the string into the name and value portions and sets them in this object.
     * 
     * @param nameAndValue The string to parse.
     */
    public void parseFromString(String nameAndValue)
    {
        if (nameAndValue != null)
        {
            // Splits at the first colon only, so "Host: example.org:8080" gives name "Host" and
            // value "example.org:8080".
            int i = nameAndValue.indexOf(":");
            
            if (i != -1)
            {
                setName(nameAndValue.substring(0, i));
                setValue(nameAndValue.substring(i + 1));
            }
        }
    }
    
    /**
     * Equal to another header with the same name, ignoring case, and the same value.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof HttpHeader))
        {
            return false;
        }
        HttpHeader other = (HttpHeader) o;
        return (name == null ? other.name == null : name.equalsIgnoreCase(other.name))
            && (value == null ? other.value == null : value.equals(other.value));
    }
    
    /**
     * Agrees with equals: names equal ignoring case have the same length.
     */
    public int hashCode()
    {
        return (name == null ? 0 : name.length()) * 31 + (value == null ? 0 : value.hashCode());
    }
    
    /**
     * Clones this HttpHeader.
     *
     * @throws CloneNotSupportedException If this is not cloneable.
     */
    public Object clone() throws CloneNotSupportedException
    {
        HttpHeader clonedHeader = (HttpHeader)super.clone();
        
        if (this.nextHeader != null)
        {
            // Clones the whole chain recursively, so the copy shares no HttpHeader objects with
            // the original. The String fields are shared, being immutable.
            clonedHeader.nextHeader = (HttpHeader)this.nextHeader.clone();
        }
        
        return clonedHeader;
    }
    
    /**
     * Retrieves a parsed and sorted representation of the value from HTTP Accept
     * headers or other headers which contain a comma separated list of items with
     * a 'q' (qualifier) attribute. The list will be sorted such that items with the
     * highest q value appear first.
     * 
     * @return A list of HttpHeaderValue items sorted by descending q value.
     */
    public List getValues()
    {
        List values = new ArrayList();
        
        try
        {
            HeaderElement[] elements = HeaderElement.parse(value);
            
            if (elements != null)
            {
                for (int i = 0; i < elements.length; ++i)
                {
                    values.add(new HttpHeaderValue(elements[i]));
                }
            }
        }
        catch (HttpException e)
        {
            // Parse error, return empty list.
        }
        
        // Sort according to q value in descending order.
        Collections.sort(values);
        Collections.reverse(values);
        
        return values;
    }
}
