package net.rim.web.retrieval.protocol;

import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.NameValuePair;

/**
 * Represents a value in a HTTP field.
 */
public class HttpHeaderValue implements Comparable
{
    //////////////////////////
    // Class Constants Start
    //////////////////////////
    
    /** Name of the quality parameter (such as in the Accept header). */
    private static final String Q_PARAM   = "q";

    /** Minimum value for a quality parameter. */
    private static final int Q_MIN         = 0;
    /** Maximum value for a quality parameter. */
    private static final int Q_MAX         = 1000;
    
    //////////////////////////
    // Class Member Variables
    //////////////////////////

    /** The value's name. */
    private String _name;
    /** The value's additional parameters. */
    private NameValuePair[] parameters;
    /** The 'q' (quality) parameter value, for sorting and filtering. */
    private int qValue;

    //////////////////////////
    // Constructors Start
    //////////////////////////
    

    /**
     * Constructs a HTTP field value object based on a HeaderElement in a
     * HTTP header.
     * 
     * @param element The element containing the value name and any parameters.
     */
    public HttpHeaderValue(HeaderElement element)
    {
        _name = element.getName();
        _name = (_name == null) ? null : _name.trim();
        parameters = element.getParameters();
        
        NameValuePair param = element.getParameterByName(Q_PARAM);
        // A missing q parameter counts as 1000, the maximum, so unqualified items are acceptable
        // and sort first.
        qValue = parseQValue((param != null) ? param.getValue() : null, Q_MAX);
    }

    /**
     * Indicates whether this item is acceptable, that is, it's qValue is a value
     * greater than zero.
     * 
     * @return boolean True if the value is acceptable.
     */
    public boolean isAcceptable()
    {
        // q of 0, from "0" or "0.000", marks an item refused.
        return qValue > Q_MIN;
    }
    
    /**
     * Retrieves the name of this value.
     * 
     * @return String The requested name.
     */
    public String getName()
    {
        return _name;
    }
    
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        
        result.append((_name != null) ? _name : "null");
        
        if (parameters != null && parameters.length > 0)
        {
            for (int i = 0; i < parameters.length; ++i)
            {
                String name = parameters[i].getName();
                String value = parameters[i].getValue();
                
                name = (name == null) ? "null" : name;
                value = (value == null) ? "null" : value;
                
                if (name.equalsIgnoreCase(Q_PARAM))
                {
                    // q is printed from qValue, not from the original text, so "q=0.50" prints as
                    // "q=0.5" and a q of 1000 is left out.
                    if (qValue == Q_MAX)
                    {
                        // No need to display, which is the same as 1.000
                    }
                    else if (qValue == Q_MIN)
                    {
                        result.append(';').append(Q_PARAM).append("=0");
                    }
                    else
                    {
                        result.append(';').append(Q_PARAM).append("=0.");
                        
                        // Always print out 3 places, e.g. re-pad with 0.
                        int tmp = qValue;
                        
                        // qValue is 1 to 999 here, so the zero-stripping loop always ends. Leading
                        // zeros restore the place value, then trailing zeros go: 50 prints "0.05",
                        // 5 prints "0.005", 250 prints "0.25".
                        if (qValue < 10)
                        {
                            result.append("00");
                        }
                        else if (qValue < 100)
                        {
                            result.append("0");
                        }
                        
                        // Now remove extraneous 0's off the end.
                        while ((tmp % 10) == 0)
                        {
                            tmp = tmp / 10;
                        }
                        
                        result.append(Integer.toString(tmp));
                    }
                }
                else
                {
                    result.append(';').append(name).append('=').append(value);
                }
            }
        }
        
        return result.toString();
    }
    
    /**
     * Returns q in thousandths, 0 to 1000. Any string starting with '1' gives 1000; a '0' not
     * followed by '.' and a digit gives 0; any other first character keeps defaultValue.
     */
    private static int parseQValue(String qValue, int defaultValue)
    {
        int value = defaultValue;

        if (qValue != null && qValue.length() != 0)
        {
            if (qValue.charAt(0) == '1')
            {
                value = Q_MAX;
            }
            else if (qValue.charAt(0) == '0')
            {
                if (qValue.length() < 3 || qValue.charAt(1) != '.')
                {
                    value = Q_MIN;
                }
                else
                {
                    // A signed fraction such as "0.-5" pads to "-50" and is clamped to 0.
                    try
                    {
                        StringBuilder qStr = new StringBuilder();
                        
                        // At most three fraction digits are kept: "0.1234" reads as 123, and "0.5"
                        // pads to "500".
                        qStr.append(qValue.substring(2, Math.min(5, qValue.length())));
                        
                        // Pad string to contain 3 numbers
                        while (qStr.length() < 3)
                        {
                            qStr.append('0');
                        }
                        
                        // A non-digit fraction such as "0.x" throws here and keeps defaultValue.
                        value = Integer.parseInt(qStr.toString());
                    }
                    catch (NumberFormatException e)
                    {
                        // Will use default if an invalid q value is passed in
                    }
                    
                    // Make sure value is in correct range
                    value = (value < Q_MIN) ? Q_MIN : ((value > Q_MAX) ? Q_MAX : value);
                }
            }
        }
        
        return value;
    }
    
    /**
     * Compares this object to another object based on q value.
     * 
     * @param obj HttpHeaderValue The value to compare with.
     * 
     * @return int Positive if this value's q value is higher, zero if equal,
     *         negative if it is lower, as per Comparable.compareTo().
     */
    public int compareTo(HttpHeaderValue obj)
    {
        int result;

        // null sorts below every value.
        if (obj == null)
        {
            result = 1;
        }
        else if (qValue == obj.qValue)
        {
            result = 0;
        }
        else
        {
            result = (qValue < obj.qValue) ? -1 : 1;
        }

        return result;
    }

    /**
     * Compares this object to another object based on q value.
     * 
     * @param obj Object The value to compare with.
     * 
     * @return int Positive if this value's q value is higher, zero if equal,
     *         negative if it is lower, as per Comparable.compareTo().
     */
    public int compareTo(Object obj)
    {
        // Any argument that is not an HttpHeaderValue throws ClassCastException.
        return compareTo((HttpHeaderValue)obj);
    }
}
