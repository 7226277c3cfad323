package net.rim.web.retrieval.protocol;

import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.NameValuePair;

/**
 * Encapsulates a element of an HTTP header value. Used for comparing.
 */
public class HttpHeaderValue implements Comparable {

    /** Minimum Q value of 0.0 */
    private static final int MIN_Q_VALUE = 0;

    /** Maximum Q value of 1.0 */
    private static final int MAX_Q_VALUE = 1000;

    /** Name of the q parameter */
    private static final String Q_PARAM_NAME = "q";

    /** Name of the header value element */
    private String name;

    /** Remaining parameters */
    private NameValuePair[] parameters;

    /** qValue, multiplied by 1000 to avoid math */
    private int qValue;

    /**
     * Creates an HttpHeaderValue object using the passed-in HeaderElement to
     * parse the Q parameter information from the first part of the HTTP header
     * value.
     */
    public HttpHeaderValue(HeaderElement ele) {
        name = ele.getName();
        name = name != null ? name.trim() : null;
        parameters = ele.getParameters();

        NameValuePair qValueParam = ele.getParameterByName(Q_PARAM_NAME);
        String qValueString = qValueParam != null ? qValueParam.getValue() : null;
        // A missing q parameter means 1000, the same as q=1.
        qValue = parseQValue(qValueString, MAX_Q_VALUE);
    }

    /**
     * Only q=0 makes a value unacceptable.
     */
    public boolean isAcceptable() {
        return qValue > 0;
    }

    /**
     * Returns the name of the header value element
     * 
     * @return The name of the header value element
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the String representation of this object
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(name != null ? name : "null");
        if (parameters != null && parameters.length > 0) {
            for (int paramIndex = 0; paramIndex < parameters.length; paramIndex++) {
                String paramName = parameters[paramIndex].getName();
                String paramValue = parameters[paramIndex].getValue();
                if (paramName == null) {
                    paramName = "null";
                }
                if (paramValue == null) {
                    paramValue = "null";
                }

                if (paramName.equalsIgnoreCase(Q_PARAM_NAME)) {
                    // q=1 is omitted from the output and q=0 is written as "0". Other values are
                    // printed as a decimal fraction.
                    if (this.qValue != MAX_Q_VALUE) {
                        if (this.qValue == MIN_Q_VALUE) {
                            buffer.append(';').append(Q_PARAM_NAME).append("=").append('0');
                        } else {
                            buffer.append(';').append(Q_PARAM_NAME).append("=").append("0.");

                            // The data _should_ have the right number of zeros
                            // at this point
                            // but if it doesn't, this will make it do so.
                            int thousands = qValue;
                            // Leading zeros are restored and trailing zeros stripped. For example,
                            // 5 gives "0.005", 50 gives "0.05", and 500 gives "0.5". qValue is
                            // nonzero here, so the loop ends.
                            if (qValue < 10) {
                                buffer.append("00");
                            } else if (qValue < 100) {
                                buffer.append("0");
                            }
                            while (thousands % 10 == 0) {
                                thousands /= 10;
                            }
                            buffer.append(Integer.toString(thousands));
                        }
                    }
                } else {
                    buffer.append(';').append(paramName).append('=').append(paramValue);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Returns the qValue value computed from the qValue string in the passed in
     * HeaderElement. If the qValue string is not parseable or if the int value
     * that *is* parsed is > MAX_Q_VALUE, then the highest possible qValue will
     * be returned.
     * 
     * @param qValue Value of the q parameter. Maybe <code>null</code>
     * @param defaultValue Default value to return in the event of errrors.
     * @return The qValue (multiplied by 1000) if it is contained in the
     *         HeaderElement. Else the defaultValue.
     */
    private static int parseQValue(String qValue, int defaultValue) {
        if (qValue == null || qValue.length() == 0) {
            return defaultValue;
        }

        // Anything starting with '1' counts as the maximum, so "1.5" gives 1000.
        if (qValue.charAt(0) == '1') {
            return MAX_Q_VALUE;
        }

        if (qValue.charAt(0) != '0') {
            return defaultValue;
        }

        // "0", "0." and "0x" all give 0.
        if (qValue.length() < 3 || qValue.charAt(1) != '.') {
            return MIN_Q_VALUE;
        }

        int intValue = defaultValue;
        try {
            StringBuffer appender = new StringBuffer();
            // Takes up to three digits after the point and pads them to three. So "0.5" gives 500,
            // "0.25" gives 250 and "0.1234" gives 123. Non-digits leave the default of 1000.
            appender.append(qValue.substring(2, Math.min(5, qValue.length())));
            while (appender.length() < 3) {
                appender.append('0');
            }
            intValue = Integer.parseInt(appender.toString());
        } catch (NumberFormatException ignore) {
        }

        // Clamps to 0..1000. For example, "0.-5" pads to -50 and becomes 0.
        if (intValue < 0) {
            intValue = 0;
        } else if (intValue > MAX_Q_VALUE) {
            intValue = MAX_Q_VALUE;
        }
        return intValue;
    }

    /**
     * Compares this HttpHeaderValue with argument according to a numeric
     * comparison on their respective qValue fields. If the qValues are equal,
     * they are treated as having the same rank.
     * 
     * @see java.lang.Comparable
     */
    public int compareTo(HttpHeaderValue other) {
        // Null ranks below any value.
        if (other == null) {
            return 1;
        } else if (this.qValue == other.qValue) {
            return 0;
        } else if (this.qValue < other.qValue) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Throws ClassCastException for anything that is not an HttpHeaderValue.
     */
    public int compareTo(Object obj) {
        return compareTo((HttpHeaderValue) obj);
    }
}
