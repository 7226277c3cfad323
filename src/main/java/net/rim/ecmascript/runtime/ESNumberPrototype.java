/*
 * Builds the Number prototype, itself a Number object holding 0, and the Number constructor with
 * its read-only constants. Each prototype method takes the receiver's double through thisNumber,
 * checks any digit argument through digitsParm, and formats with BigDecimal, so the digits come
 * from the exact binary value. toExponential and toPrecision share toDigits, which fixes the digit
 * count, and exponential, which prints the d.ddde+n form. populate reads numberConstructor, so it
 * must run after that exists.
 */
package net.rim.ecmascript.runtime;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * Internal representation for the javascript Number prototype object (ES3 section 15.7.4).
 */
class ESNumberPrototype extends ESNumber
{
    /**
     * Number(value) converts; new Number(value) makes a Number object.
     */
    static class Constructor extends net.rim.ecmascript.runtime.Constructor
    {
        Constructor()
        {
            super(Names.Number, GlobalObject.getInstance().numberPrototype);
            int attributes = DontEnum | DontDelete | ReadOnly;
            addField(Names.MAX_VALUE, attributes, Value.makeDoubleValue(Double.MAX_VALUE));
            addField(Names.MIN_VALUE, attributes, Value.makeDoubleValue(Double.MIN_VALUE));
            addField(Names.NaN, attributes, Value.NaN);
            addField(Names.NEGATIVE_INFINITY, attributes, Value.makeDoubleValue(Double.NEGATIVE_INFINITY));
            addField(Names.POSITIVE_INFINITY, attributes, Value.makeDoubleValue(Double.POSITIVE_INFINITY));
        }

        public long run() throws ThrownValue
        {
            // Number() with no argument is 0, but an explicit undefined is converted; as a
            // constructor the result is wrapped in a new Number object, otherwise it is returned
            // as a primitive.
            double d = getNumParms() == 0 ? 0 : Convert.toDouble(getParm(0));
            if (calledAsConstructor())
                return Value.makeObjectValue(new ESNumber(d));
            return Value.makeDoubleValue(d);
        }
    }

    ESNumberPrototype()
    {
        super(0, true);
        setPrototype(GlobalObject.getInstance().objectPrototype);
    }

    static double thisNumber(HostFunction f) throws ThrownValue
    {
        // Only ESNumber receivers, this prototype included, are accepted; anything else raises a
        // TypeError naming the function.
        if (!(f.getThis() instanceof ESNumber))
            throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis), f.getName());
        return ((ESNumber) f.getThis()).getValue();
    }

    static String toRadixString(double d, int radix)
    {
        if (radix == 10 || d != d || Double.isInfinite(d))
            return Convert.numberToString(d);
        boolean negative = d < 0;
        d = Math.abs(d);
        double whole = Math.floor(d);
        double fraction = d - whole;
        StringBuffer b = new StringBuffer();
        // Below 2^53 the whole part fits a long exactly; larger values go through BigInteger to
        // avoid overflow. For 10.25 in radix 2 this part gives "1010".
        if (whole < 9.007199254740992E15)
            b.append(Long.toString((long) whole, radix));
        else
            b.append(new BigDecimal(whole).toBigInteger().toString(radix));
        if (fraction > 0)
        {
            b.append('.');
            // Each step multiplies the fraction by the radix and takes the integer part as the
            // next digit, up to 52 digits: 0.25 in radix 2 gives 0 then 1, so 10.25 prints
            // "1010.01".
            for (int i = 0; i < 52 && fraction > 0; i++)
            {
                fraction *= radix;
                int digit = (int) fraction;
                b.append(Character.forDigit(digit, radix));
                fraction -= digit;
            }
        }
        return negative ? "-" + b : b.toString();
    }

    private static int digitsParm(HostFunction f, int i, int min, int max) throws ThrownValue
    {
        // The argument is truncated toward zero first, so 2.7 counts as 2; an out-of-range value
        // raises a RangeError that shows the original argument.
        double d = Convert.toInteger(f.getParm(i));
        if (d < min || d > max)
            throw ThrownValue.rangeError(Resources.getString(J2SEConstants.runtimeBadParm).replace("%2", f.getName()),
                                         Convert.toString(f.getParm(i)));
        return (int) d;
    }

    /**
     * d rounded half up to n significant digits, with trailing zeros kept so that a non-zero result
     * has exactly n digits in its unscaled value.
     */
    private static BigDecimal toDigits(double d, int n)
    {
        // For d = 1 and n = 3, rounding leaves 1, and the loop widens the scale to 1.00 so that
        // three digits print.
        BigDecimal v = new BigDecimal(d).round(new MathContext(n, RoundingMode.HALF_UP));
        // Zero is excluded because its precision stays 1 whatever the scale, so the loop would
        // never end.
        while (v.signum() != 0 && v.precision() < n)
            v = v.setScale(v.scale() + 1);
        return v;
    }

    /**
     * d in the form d.ddde+n with the digits of its unscaled value.
     */
    private static String exponential(BigDecimal v)
    {
        String digits = v.unscaledValue().abs().toString();
        // For 1.2E+2 (unscaled 12, scale -1) the exponent is 2 - 1 + 1 = 2, printing "1.2e+2"; for
        // 1.00 (unscaled 100, scale 2) it is 0, printing "1.00e+0".
        int exponent = digits.length() - 1 - v.scale();
        StringBuffer b = new StringBuffer();
        if (v.signum() < 0)
            b.append('-');
        b.append(digits.charAt(0));
        if (digits.length() > 1)
            b.append('.').append(digits.substring(1));
        b.append('e').append(exponent >= 0 ? '+' : '-').append(Math.abs(exponent));
        return b.toString();
    }

    void populate()
    {
        addField(Names.constructor, DontEnum, Value.makeObjectValue(GlobalObject.getInstance().numberConstructor));

        addHostFunction(new HostFunction(Names.Number, Names.toString, 1)
            {
                public long run() throws ThrownValue
                {
                    double d = thisNumber(this);
                    // A missing radix means 10; otherwise it must be 2 to 36, so
                    // (255).toString(16) is "ff" and toString(1) raises a RangeError.
                    int radix = Value.getType(getParm(0)) == Value.UNDEFINED_TYPE ? 10 : digitsParm(this, 0, 2, 36);
                    return Value.makeStringValue(toRadixString(d, radix));
                }
            });

        addHostFunction(new HostFunction(Names.Number, Names.toLocaleString)
            {
                public long run() throws ThrownValue
                {
                    return Value.makeStringValue(Convert.numberToString(thisNumber(this)));
                }
            });

        addHostFunction(new HostFunction(Names.Number, Names.valueOf)
            {
                public long run() throws ThrownValue
                {
                    return Value.makeDoubleValue(thisNumber(this));
                }
            });

        addHostFunction(new HostFunction(Names.Number, Names.toFixed, 1)
            {
                public long run() throws ThrownValue
                {
                    double d = thisNumber(this);
                    int digits = digitsParm(this, 0, 0, 20);
                    // The digit count is checked before this point, so a bad count fails even for
                    // NaN; values of 1e21 or more, infinities included, use the normal number
                    // text.
                    if (d != d || Math.abs(d) >= 1e21)
                        return Value.makeStringValue(Convert.numberToString(d));
                    // Rounds half up at the given scale and prints without an exponent:
                    // (2.5).toFixed(0) is "3", and a negative number that rounds to zero, such as
                    // -0.001 with 2 digits, ends as "0.00".
                    String s = new BigDecimal(d).setScale(digits, RoundingMode.HALF_UP).toPlainString();
                    if (d < 0 && s.startsWith("-") && new BigDecimal(s).signum() == 0)
                        s = s.substring(1);
                    return Value.makeStringValue(s);
                }
            });

        addHostFunction(new HostFunction(Names.Number, Names.toExponential, 1)
            {
                public long run() throws ThrownValue
                {
                    double d = thisNumber(this);
                    if (d != d || Double.isInfinite(d))
                        return Value.makeStringValue(Convert.numberToString(d));
                    BigDecimal v;
                    if (Value.getType(getParm(0)) == Value.UNDEFINED_TYPE)
                        v = new BigDecimal(Double.toString(d)).stripTrailingZeros();
                    else
                        v = toDigits(d, digitsParm(this, 0, 0, 20) + 1);
                    // Zero is handled after v is built: no count gives "0e+0", and a count f turns
                    // the text of 1 with f zeros, e.g. "1.00e+0", into "0.00e+0".
                    if (d == 0)
                        return Value.makeStringValue(Value.getType(getParm(0)) == Value.UNDEFINED_TYPE ? "0e+0"
                                                     : "0" + exponential(BigDecimal.ONE.setScale(digitsParm(this, 0, 0, 20))).substring(1));
                    return Value.makeStringValue(exponential(v));
                }
            });

        addHostFunction(new HostFunction(Names.Number, Names.toPrecision, 1)
            {
                public long run() throws ThrownValue
                {
                    double d = thisNumber(this);
                    if (Value.getType(getParm(0)) == Value.UNDEFINED_TYPE || d != d || Double.isInfinite(d))
                        return Value.makeStringValue(Convert.numberToString(d));
                    int precision = digitsParm(this, 0, 1, 21);
                    // Zero prints as "0" followed by a point and precision - 1 zeros, e.g. "0.000"
                    // for precision 4.
                    if (d == 0)
                    {
                        StringBuffer b = new StringBuffer("0");
                        if (precision > 1)
                            b.append('.');
                        for (int i = 1; i < precision; i++)
                            b.append('0');
                        return Value.makeStringValue(b.toString());
                    }
                    BigDecimal v = toDigits(d, precision);
                    String digits = v.unscaledValue().abs().toString();
                    int exponent = digits.length() - 1 - v.scale();
                    // Exponential form is used when the exponent is below -6 or at least the
                    // precision: (123.456).toPrecision(2) rounds to 1.2E+2, whose exponent 2 gives
                    // "1.2e+2".
                    if (exponent < -6 || exponent >= precision)
                        return Value.makeStringValue(exponential(v));
                    // Otherwise the scale yields exactly precision digits:
                    // (123.456).toPrecision(4) is "123.5", and (0.000123).toPrecision(2) has
                    // exponent -4 and scale 5, giving "0.00012".
                    return Value.makeStringValue(v.setScale(Math.max(precision - 1 - exponent, 0)).toPlainString());
                }
            });
    }
}
