package net.rim.ecmascript.runtime;

/**
 * The Math object (ES3 section 15.8).
 */
class ESMath extends ESObject
{
    /**
     * The order here fixes the index each MathFunction gets, and the switch in run relies on it,
     * so inserting a name shifts every later case.
     */
    private static final String[] ONE_ARG = { Names.abs, Names.acos, Names.asin, Names.atan, Names.ceil, Names.cos,
                                              Names.exp, Names.floor, Names.log, Names.round, Names.sin, Names.sqrt,
                                              Names.tan };

    /**
     * A function of one number.
     */
    private static class MathFunction extends HostFunction
    {
        private int _which;

        MathFunction(int which)
        {
            // Each function reports length 1 and takes its script name from the table at its
            // index.
            super(Names.Math, ONE_ARG[which], 1);
            _which = which;
        }

        public long run() throws ThrownValue
        {
            double x = Convert.toDouble(getParm(0));
            double r;
            switch (_which)
            {
            case 0: r = Math.abs(x); break;
            case 1: r = Math.acos(x); break;
            case 2: r = Math.asin(x); break;
            case 3: r = Math.atan(x); break;
            case 4: r = Math.ceil(x); break;
            case 5: r = Math.cos(x); break;
            case 6: r = Math.exp(x); break;
            case 7: r = Math.floor(x); break;
            case 8: r = Math.log(x); break;
            case 9:
                // ES3 15.8.2.15: -0.5 <= x < 0 rounds to -0
                r = x < 0 && x >= -0.5 ? -0.0 : Math.floor(x + 0.5);
                // x != x holds only for NaN; NaN and the infinities are returned unchanged.
                if (x != x || Double.isInfinite(x))
                    r = x;
                break;
            case 10: r = Math.sin(x); break;
            case 11: r = Math.sqrt(x); break;
            default: r = Math.tan(x); break;
            }
            return Value.makeDoubleValue(r);
        }
    }

    ESMath()
    {
        super(Names.Math);
        // All three attributes are set, so assignment and delete leave the constants in place;
        // LOG2E and LOG10E are derived as reciprocals of the natural logs.
        int attributes = DontEnum | DontDelete | ReadOnly;
        addField(Names.E, attributes, Value.makeDoubleValue(Math.E));
        addField(Names.LN10, attributes, Value.makeDoubleValue(Math.log(10)));
        addField(Names.LN2, attributes, Value.makeDoubleValue(Math.log(2)));
        addField(Names.LOG2E, attributes, Value.makeDoubleValue(1 / Math.log(2)));
        addField(Names.LOG10E, attributes, Value.makeDoubleValue(1 / Math.log(10)));
        addField(Names.PI, attributes, Value.makeDoubleValue(Math.PI));
        addField(Names.SQRT1_2, attributes, Value.makeDoubleValue(Math.sqrt(0.5)));
        addField(Names.SQRT2, attributes, Value.makeDoubleValue(Math.sqrt(2)));
        for (int i = 0; i < ONE_ARG.length; i++)
            addHostFunction(new MathFunction(i));

        addHostFunction(new HostFunction(Names.Math, Names.atan2, 2)
            {
                public long run() throws ThrownValue
                {
                    return Value.makeDoubleValue(Math.atan2(Convert.toDouble(getParm(0)), Convert.toDouble(getParm(1))));
                }
            });

        addHostFunction(new HostFunction(Names.Math, Names.pow, 2)
            {
                public long run() throws ThrownValue
                {
                    double x = Convert.toDouble(getParm(0));
                    double y = Convert.toDouble(getParm(1));
                    // A NaN exponent, or a base of magnitude 1 with an infinite exponent such as
                    // pow(-1, Infinity), yields NaN before Math.pow is called.
                    if (y != y || (Math.abs(x) == 1 && Double.isInfinite(y)))
                        return Value.NaN;
                    return Value.makeDoubleValue(Math.pow(x, y));
                }
            });

        addHostFunction(new HostFunction(Names.Math, Names.max, 2)
            {
                public long run() throws ThrownValue
                {
                    // Starting at -Infinity makes max() with no arguments return -Infinity; the
                    // first NaN returns at once, so later arguments are never converted.
                    double r = Double.NEGATIVE_INFINITY;
                    for (int i = 0; i < getNumParms(); i++)
                    {
                        double x = Convert.toDouble(getParm(i));
                        if (x != x)
                            return Value.NaN;
                        r = Math.max(r, x);
                    }
                    return Value.makeDoubleValue(r);
                }
            });

        addHostFunction(new HostFunction(Names.Math, Names.min, 2)
            {
                public long run() throws ThrownValue
                {
                    // Mirrors max: min() with no arguments is +Infinity, and a NaN argument ends
                    // the scan immediately.
                    double r = Double.POSITIVE_INFINITY;
                    for (int i = 0; i < getNumParms(); i++)
                    {
                        double x = Convert.toDouble(getParm(i));
                        if (x != x)
                            return Value.NaN;
                        r = Math.min(r, x);
                    }
                    return Value.makeDoubleValue(r);
                }
            });

        addHostFunction(new HostFunction(Names.Math, Names.random)
            {
                public long run() throws ThrownValue
                {
                    return Value.makeDoubleValue(Math.random());
                }
            });
    }
}
