package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * The type conversions of ES3 section 9.
 */
public final class Convert
{
    private Convert() {}

    static final int HINT_NONE = 0;
    static final int HINT_NUMBER = 1;
    static final int HINT_STRING = 2;

    public static boolean toBoolean(long value)
    {
        switch (Value.getType(value))
        {
        case Value.INTEGER:
            return (int) value != 0;
        case Value.DOUBLE:
            double d = Double.longBitsToDouble(value);
            return d == d && d != 0;
        case Value.BOOLEAN:
            return (int) value != 0;
        case Value.STRING:
            return Value.getStringValue(value).length() != 0;
        case Value.OBJECT:
            return true;
        default:
            return false;
        }
    }

    public static long toPrimitive(long value, int hint) throws ThrownValue
    {
        if (Value.getType(value) != Value.OBJECT)
            return value;
        return Value.getObjectValue(value).defaultValue(hint);
    }

    public static double toDouble(long value) throws ThrownValue
    {
        switch (Value.getType(value))
        {
        case Value.INTEGER:
            return (int) value;
        case Value.DOUBLE:
            return Double.longBitsToDouble(value);
        case Value.BOOLEAN:
            return (int) value;
        case Value.NULL_TYPE:
            return 0;
        case Value.STRING:
            return stringToNumber(Value.getStringValue(value));
        case Value.OBJECT:
            return toDouble(toPrimitive(value, HINT_NUMBER));
        default:
            return Double.NaN;
        }
    }

    /**
     * ToNumber, giving a number value.
     */
    static long toNumber(long value) throws ThrownValue
    {
        if (Value.isNumber(value))
            return value;
        return Value.makeDoubleValue(toDouble(value));
    }

    public static double toInteger(long value) throws ThrownValue
    {
        if (Value.getType(value) == Value.INTEGER)
            return (int) value;
        double d = toDouble(value);
        if (d != d)
            return 0;
        if (Double.isInfinite(d))
            return d;
        return d < 0 ? Math.ceil(d) : Math.floor(d);
    }

    public static int toInt32(long value) throws ThrownValue
    {
        if (Value.getType(value) == Value.INTEGER)
            return (int) value;
        return doubleToInt32(toDouble(value));
    }

    static int doubleToInt32(double d)
    {
        if (d != d || Double.isInfinite(d))
            return 0;
        d = d < 0 ? Math.ceil(d) : Math.floor(d);
        return (int) (long) (d % 4294967296.0);
    }

    static long toUint32(long value) throws ThrownValue
    {
        return toInt32(value) & 0xFFFFFFFFL;
    }

    public static String toString(long value) throws ThrownValue
    {
        switch (Value.getType(value))
        {
        case Value.INTEGER:
            return Integer.toString((int) value);
        case Value.DOUBLE:
            return numberToString(Double.longBitsToDouble(value));
        case Value.BOOLEAN:
            return (int) value != 0 ? "true" : "false";
        case Value.NULL_TYPE:
            return "null";
        case Value.STRING:
            return Value.getStringValue(value);
        case Value.OBJECT:
            return toString(toPrimitive(value, HINT_STRING));
        default:
            return "undefined";
        }
    }

    /**
     * ToString, interned, for use as a field name.
     */
    public static String toInternString(long value) throws ThrownValue
    {
        return toString(value).intern();
    }

    /**
     * The text of a value inside a join or a listing: null and undefined give nothing, and when
     * bare is false strings are quoted.
     */
    public static String toJoinString(long value, boolean bare) throws ThrownValue
    {
        switch (Value.getType(value))
        {
        case Value.UNDEFINED_TYPE:
        case Value.NULL_TYPE:
            return "";
        case Value.STRING:
            if (!bare)
                return "\"" + Value.getStringValue(value) + "\"";
            // Fall through
        default:
            return toString(value);
        }
    }

    public static ESObject toObject(long value) throws ThrownValue
    {
        switch (Value.getType(value))
        {
        case Value.OBJECT:
            return Value.getObjectValue(value);
        case Value.INTEGER:
        case Value.DOUBLE:
            return new ESNumber(toDouble(value));
        case Value.BOOLEAN:
            return new ESBoolean(toBoolean(value));
        case Value.STRING:
            return new ESString(Value.getStringValue(value));
        default:
            throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeCantConvertToObject), toString(value));
        }
    }

    public static ESObject checkIfObjectValue(long value)
    {
        return Value.checkIfObjectValue(value);
    }

    /**
     * Number to string as ES3 section 9.8.1 gives it.
     */
    public static String numberToString(double d)
    {
        if (d != d)
            return "NaN";
        if (d == 0)
            return "0";
        if (Double.isInfinite(d))
            return d > 0 ? "Infinity" : "-Infinity";
        if (d < 0)
            return "-" + numberToString(-d);
        if (d == Math.floor(d) && d < 1e21)
        {
            if (d < 9.007199254740992E15)
                return Long.toString((long) d);
        }

        // Digits and exponent from the shortest form Java gives.
        String s = Double.toString(d);
        int e = s.indexOf('E');
        int exp = 0;
        String mant = s;
        if (e != -1)
        {
            exp = Integer.parseInt(s.substring(e + 1));
            mant = s.substring(0, e);
        }
        int dot = mant.indexOf('.');
        String digits = mant.substring(0, dot) + mant.substring(dot + 1);
        int n = dot + exp;
        // strip leading zeros
        int lead = 0;
        while (lead < digits.length() - 1 && digits.charAt(lead) == '0')
        {
            lead++;
            n--;
        }
        digits = digits.substring(lead);
        int end = digits.length();
        while (end > 1 && digits.charAt(end - 1) == '0')
            end--;
        digits = digits.substring(0, end);
        int k = digits.length();

        StringBuffer b = new StringBuffer();
        if (k <= n && n <= 21)
        {
            b.append(digits);
            for (int i = k; i < n; i++)
                b.append('0');
        }
        else if (0 < n && n <= 21)
        {
            b.append(digits.substring(0, n)).append('.').append(digits.substring(n));
        }
        else if (-6 < n && n <= 0)
        {
            b.append("0.");
            for (int i = n; i < 0; i++)
                b.append('0');
            b.append(digits);
        }
        else
        {
            b.append(digits.charAt(0));
            if (k > 1)
                b.append('.').append(digits.substring(1));
            b.append('e').append(n - 1 >= 0 ? "+" : "-").append(Math.abs(n - 1));
        }
        return b.toString();
    }

    static boolean isWhite(char c)
    {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\u000B' || c == '\f'
               || c == '\u00A0' || c == '\u2028' || c == '\u2029' || Character.isSpaceChar(c);
    }

    static String trim(String s)
    {
        int start = 0;
        int end = s.length();
        while (start < end && isWhite(s.charAt(start)))
            start++;
        while (end > start && isWhite(s.charAt(end - 1)))
            end--;
        return s.substring(start, end);
    }

    /**
     * String to number as ES3 section 9.3.1 gives it.
     */
    public static double stringToNumber(String s)
    {
        s = trim(s);
        int len = s.length();
        if (len == 0)
            return 0;
        if (len > 2 && s.charAt(0) == '0' && (s.charAt(1) == 'x' || s.charAt(1) == 'X'))
        {
            double v = 0;
            for (int i = 2; i < len; i++)
            {
                int digit = Character.digit(s.charAt(i), 16);
                if (digit < 0)
                    return Double.NaN;
                v = v * 16 + digit;
            }
            return v;
        }
        int i = 0;
        char c = s.charAt(0);
        if (c == '+' || c == '-')
            i++;
        if (s.substring(i).equals("Infinity"))
            return c == '-' ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        int digits = 0;
        while (i < len && s.charAt(i) >= '0' && s.charAt(i) <= '9')
        {
            i++;
            digits++;
        }
        if (i < len && s.charAt(i) == '.')
        {
            i++;
            while (i < len && s.charAt(i) >= '0' && s.charAt(i) <= '9')
            {
                i++;
                digits++;
            }
        }
        if (digits == 0)
            return Double.NaN;
        if (i < len && (s.charAt(i) == 'e' || s.charAt(i) == 'E'))
        {
            i++;
            if (i < len && (s.charAt(i) == '+' || s.charAt(i) == '-'))
                i++;
            int expDigits = 0;
            while (i < len && s.charAt(i) >= '0' && s.charAt(i) <= '9')
            {
                i++;
                expDigits++;
            }
            if (expDigits == 0)
                return Double.NaN;
        }
        if (i != len)
            return Double.NaN;
        return Double.parseDouble(s);
    }
}
